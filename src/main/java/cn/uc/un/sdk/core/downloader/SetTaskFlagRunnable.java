/*
 * Defers setTaskFlag for one task id. The downloader stops an active task, saves the flag and, if
 * saving succeeds, dispatches a task not completed again.
 */
package cn.uc.un.sdk.core.downloader;

final class SetTaskFlagRunnable implements Runnable {
    final DownloadBinder binder;
    final long taskId;
    final boolean flag;

    SetTaskFlagRunnable(DownloadBinder binder, long taskId, boolean flag) {
        this.binder = binder;
        this.taskId = taskId;
        this.flag = flag;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.setTaskFlag(taskId, flag);
    }
}
