package cn.uc.un.sdk.core.downloader;

final class SetTaskSpeedRunnable implements Runnable {
    final DownloadBinder binder;
    final long taskId;
    final int status;
    final boolean userAction;

    SetTaskSpeedRunnable(DownloadBinder binder, long taskId, int status, boolean userAction) {
        this.binder = binder;
        this.taskId = taskId;
        this.status = status;
        this.userAction = userAction;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.setTaskStatus(taskId, status, userAction);
    }
}
