/*
 * Queued form of DownloadBinder.startTask; when run it asks the current download manager to start
 * the given task id.
 */
package cn.uc.un.sdk.core.downloader;

/**
 * 启动任务
 *
 */
final class StartTaskRunnable implements Runnable {

    final DownloadBinder binder;
    final long taskId;

    StartTaskRunnable(DownloadBinder binder, long taskId) {
        this.binder = binder;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.startTask(taskId);
    }
}
