/*
 * Registers a download callback with the EventDispatcher singleton when run; DownloadBinder posts
 * it via AppApplication.runDelay rather than through the provider's command queue.
 */
package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.core.downloader.action.EventDispatcher;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

/**
 * 注册回调
 *
 */
final class AddListenerRunnable implements Runnable {
    final DownloadBinder binder;
    final DownloadCallback c;

    AddListenerRunnable(DownloadBinder binder, DownloadCallback c) {
        this.binder = binder;
        this.c = c;
    }

    @Override
    public final void run() {
        EventDispatcher.getInstance().registerCallback(c);
    }
}
