/*
 * Defers setMaxTaskCount on the provider's downloader. Values outside 1 to 3 are logged and
 * ignored there, and an unchanged value does nothing.
 */
package cn.uc.un.sdk.core.downloader;

final class SetMaxTaskCountRunnable implements Runnable {
    final DownloadBinder binder;
    final int count;

    SetMaxTaskCountRunnable(DownloadBinder binder, int count) {
        this.binder = binder;
        this.count = count;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.setMaxTaskCount(count);
    }
}
