/*
 * Captures a download binder and task id, then restarts that task through the binder's provider
 * downloader when run.
 */
package cn.uc.un.sdk.core.downloader;

final class RestartTaskRunnable implements Runnable {
    final DownloadBinder binder;
    final long taskId;

    RestartTaskRunnable(DownloadBinder binder, long taskId) {
        this.binder = binder;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        // The provider and downloader are looked up at run time, not at construction.
        binder.provider.mDownloader.restartTaskById(taskId);
    }
}
