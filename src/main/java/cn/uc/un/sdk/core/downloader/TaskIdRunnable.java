package cn.uc.un.sdk.core.downloader;

final class TaskIdRunnable implements Runnable {
    final DownloadBinder binder;
    final int count;

    TaskIdRunnable(DownloadBinder binder, int count) {
        this.binder = binder;
        this.count = count;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.setMaxTaskCount(count);
    }
}
