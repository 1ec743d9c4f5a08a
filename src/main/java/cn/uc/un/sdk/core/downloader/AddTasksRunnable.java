package cn.uc.un.sdk.core.downloader;

import java.util.List;

/**
 * 批量启动任务
 *
 */
final class AddTasksRunnable implements Runnable {
    final DownloadBinder binder;
    final List tasks;
    final int status;
    final boolean userAction;

    AddTasksRunnable(DownloadBinder binder, List tasks, int status, boolean userAction) {
        this.binder = binder;
        this.tasks = tasks;
        this.status = status;
        this.userAction = userAction;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.updateTaskList(tasks, status, userAction);
    }
}
