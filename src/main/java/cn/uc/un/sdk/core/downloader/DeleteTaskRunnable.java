package cn.uc.un.sdk.core.downloader;

final class DeleteTaskRunnable implements Runnable {
    final DownloadBinder binder;
    final long taskId;

    DeleteTaskRunnable(DownloadBinder binder, long taskId) {
        this.binder = binder;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.stopTaskById(taskId);
    }
}
