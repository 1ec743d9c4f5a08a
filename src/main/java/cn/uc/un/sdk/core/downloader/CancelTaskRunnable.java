package cn.uc.un.sdk.core.downloader;

final class CancelTaskRunnable implements Runnable {
    final DownloadBinder binder;
    final long taskId;

    CancelTaskRunnable(DownloadBinder binder, long taskId) {
        this.binder = binder;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.restartTaskById(taskId);
    }
}
