/*
 * Defers stopTaskById. An unknown id is only logged, and only tasks in states 1 or 2 reach their
 * scheduler's cancel.
 */
package cn.uc.un.sdk.core.downloader;

final class StopTaskRunnable implements Runnable {
    final DownloadBinder binder;
    final long taskId;

    StopTaskRunnable(DownloadBinder binder, long taskId) {
        this.binder = binder;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.stopTaskById(taskId);
    }
}
