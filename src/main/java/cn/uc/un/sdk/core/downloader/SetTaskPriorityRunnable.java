/*
 * Queued form of DownloadBinder.setPriority; when run, the task id and new priority go to the
 * download manager's updateSourceType.
 */
package cn.uc.un.sdk.core.downloader;

/**
 * 设置优先级
 *
 */
final class SetTaskPriorityRunnable implements Runnable {
    final DownloadBinder binder;
    final long taskId;
    final int newPriority;

    SetTaskPriorityRunnable(DownloadBinder binder, long taskId, int newPriority) {
        this.binder = binder;
        this.taskId = taskId;
        this.newPriority = newPriority;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.updateSourceType(taskId, newPriority);
    }
}
