/*
 * Removes a download callback from the EventDispatcher singleton when run;
 * DownloadBinder.unregisterCallback posts it via AppApplication.runDelay, outside the provider's
 * command queue.
 */
package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.core.downloader.action.EventDispatcher;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

final class RemoveListenerRunnable implements Runnable {
    final DownloadBinder binder;
    final DownloadCallback c;

    RemoveListenerRunnable(DownloadBinder binder, DownloadCallback c) {
        this.binder = binder;
        this.c = c;
    }

    @Override
    public final void run() {
        EventDispatcher.getInstance().unregisterCallback(c);
    }
}
