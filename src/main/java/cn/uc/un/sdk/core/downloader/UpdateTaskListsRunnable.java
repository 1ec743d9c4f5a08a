package cn.uc.un.sdk.core.downloader;

import java.util.List;

final class UpdateTaskListsRunnable implements Runnable {
    final DownloadBinder binder;
    final List tasks;
    final List callBackTasks;

    UpdateTaskListsRunnable(DownloadBinder binder, List tasks, List callBackTasks) {
        this.binder = binder;
        this.tasks = tasks;
        this.callBackTasks = callBackTasks;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.addTasksWithPaths(tasks, callBackTasks);
    }
}
