package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

import java.util.List;

/**
 * Delivers both lists in one onTaskListsChanged call, so added and rejected tasks arrive together.
 */
final class TwoListCallback implements RemoteCall {
    final EventDispatcher owner;
    final List added;
    final List rejected;

    TwoListCallback(EventDispatcher d, List added, List rejected) {
        this.owner = d;
        this.added = added;
        this.rejected = rejected;
    }

    public final void invoke(DownloadCallback callback) throws RemoteException {
        callback.onTaskListsChanged(added, rejected);
    }
}
