/*
 * Queued form of DownloadBinder.stop; when run it calls stopAllTasks on the current download
 * manager.
 */
package cn.uc.un.sdk.core.downloader;

final class StopAllRunnable implements Runnable {

    final DownloadBinder binder;

    StopAllRunnable(DownloadBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.stopAllTasks();
    }
}
