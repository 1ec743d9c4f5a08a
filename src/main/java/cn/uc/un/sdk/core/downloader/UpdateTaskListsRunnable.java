/*
 * Queued form of DownloadBinder.mergeTasks; when run, the task and file-path lists, held by
 * reference, go to the download manager's addTasksWithPaths.
 */
package cn.uc.un.sdk.core.downloader;

import java.util.List;

final class UpdateTaskListsRunnable implements Runnable {
    final DownloadBinder binder;
    final List tasks;
    final List filePaths;

    UpdateTaskListsRunnable(DownloadBinder binder, List tasks, List filePaths) {
        this.binder = binder;
        this.tasks = tasks;
        this.filePaths = filePaths;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.addTasksWithPaths(tasks, filePaths);
    }
}
