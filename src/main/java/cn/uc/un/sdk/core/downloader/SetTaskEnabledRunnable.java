package cn.uc.un.sdk.core.downloader;

final class SetTaskEnabledRunnable implements Runnable {
    final DownloadBinder binder;
    final long taskId;
    final boolean isIcon;

    SetTaskEnabledRunnable(DownloadBinder binder, long taskId, boolean isIcon) {
        this.binder = binder;
        this.taskId = taskId;
        this.isIcon = isIcon;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.setTaskFlag(taskId, isIcon);
    }
}
