/*
 * Runs one RemoteCall against every DownloadCallback registered in the owner's callback list,
 * between beginBroadcast and finishBroadcast. Null items are skipped, and an exception from one
 * callback is printed without stopping the loop.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

final class BroadcastRunnable implements Runnable {
    final EventDispatcher owner;
    final RemoteCall callback;

    BroadcastRunnable(EventDispatcher dispatcher, RemoteCall call) {
        this.owner = dispatcher;
        this.callback = call;
    }

    @Override
    public final void run() {
        try {
            try {
                int size = owner.callbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    DownloadCallback item = (DownloadCallback) owner.callbacks.getBroadcastItem(i);
                    if (item != null && callback != null) {
                        try {
                            callback.invoke(item);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // finishBroadcast sits in finally so the broadcast is closed even when the loop
            // throws.
            try {
                owner.callbacks.finishBroadcast();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
