package cn.uc.un.sdk.core.downloader;

final class ToggleFlagsRunnable implements Runnable {
    final DownloadBinder binder;
    final boolean userAction;
    final boolean useWifi;
    final boolean userMode;

    ToggleFlagsRunnable(DownloadBinder binder, boolean userAction, boolean useWifi,
            boolean userMode) {
        this.binder = binder;
        this.userAction = userAction;
        this.useWifi = useWifi;
        this.userMode = userMode;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.setWifiOnly(userAction, useWifi, userMode);
    }
}
