package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

import java.util.List;

/**
 * Delivers both lists in one onTaskListsChanged call, so additions and removals arrive together.
 */
final class TwoListCallback implements RemoteCall {
    final EventDispatcher owner;
    final List added;
    final List removed;

    TwoListCallback(EventDispatcher d, List added, List removed) {
        this.owner = d;
        this.added = added;
        this.removed = removed;
    }

    public final void invoke(DownloadCallback callback) throws RemoteException {
        callback.onTaskListsChanged(added, removed);
    }
}
