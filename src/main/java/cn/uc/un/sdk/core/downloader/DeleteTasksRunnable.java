/*
 * Carries a task list, an event code and a delete-files flag into a Runnable. run passes all three
 * unchanged to deleteTasks on the binder provider's downloader.
 */
package cn.uc.un.sdk.core.downloader;

import java.util.List;

/**
 * 批量删除任务
 *
 */
final class DeleteTasksRunnable implements Runnable {
    final DownloadBinder binder;
    final List tasks;
    final int code;
    final boolean deleteFiles;

    DeleteTasksRunnable(DownloadBinder binder, List tasks, int code, boolean deleteFiles) {
        this.binder = binder;
        this.tasks = tasks;
        this.code = code;
        this.deleteFiles = deleteFiles;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.deleteTasks(tasks, code, deleteFiles);
    }
}
