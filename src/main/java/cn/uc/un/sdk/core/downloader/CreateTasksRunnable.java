/*
 * The same hand-off as CreateTaskRunnable, but passes a whole list to the downloader's addTasks in
 * one call.
 */
package cn.uc.un.sdk.core.downloader;

import java.util.List;

/**
 * 批量添加任务
 */
final class CreateTasksRunnable implements Runnable {
    final DownloadBinder binder;
    final List tasks;

    CreateTasksRunnable(DownloadBinder binder, List tasks) {
        this.binder = binder;
        this.tasks = tasks;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.addTasks(tasks);
    }
}
