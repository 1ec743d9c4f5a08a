/*
 * Carries one task to the downloader behind the binder's provider, so its creation can be queued
 * and run later.
 */
package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

/**
 * 新建任务
 *
 */
final class CreateTaskRunnable implements Runnable {
    final DownloadBinder binder;
    final TaskInfo task;

    CreateTaskRunnable(DownloadBinder binder, TaskInfo task) {
        this.binder = binder;
        this.task = task;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.createTask(task);
    }
}
