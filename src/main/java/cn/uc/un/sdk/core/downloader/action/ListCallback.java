/*
 * RemoteCall that passes the list captured at construction to each callback's onTasksUpdate, once
 * for every callback that BroadcastRunnable visits.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

import java.util.List;

final class ListCallback implements RemoteCall {
    final EventDispatcher owner;
    final List list;

    ListCallback(EventDispatcher parent, List data) {
        this.owner = parent;
        this.list = data;
    }

    public final void invoke(DownloadCallback callback) throws RemoteException {
        callback.onTasksUpdate(list);
    }
}
