/*
 * Queued form of DownloadBinder.setNetworkPolicy; when run it passes the wifi-only, apply-now and
 * save flags unchanged, in that order, to the download manager's setWifiOnly.
 */
package cn.uc.un.sdk.core.downloader;

final class ToggleFlagsRunnable implements Runnable {
    final DownloadBinder binder;
    final boolean wifiOnly;
    final boolean applyNow;
    final boolean save;

    ToggleFlagsRunnable(DownloadBinder binder, boolean wifiOnly, boolean applyNow,
            boolean save) {
        this.binder = binder;
        this.wifiOnly = wifiOnly;
        this.applyNow = applyNow;
        this.save = save;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.setWifiOnly(wifiOnly, applyNow, save);
    }
}
