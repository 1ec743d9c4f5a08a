/*
 * RemoteCall that holds a task list and an int code fixed at construction, so every callback
 * reached in one broadcast gets the same list reference and code.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

import java.util.List;

/**
 * Sends a list of tasks with one shared code through onTasksDeleted.
 */
final class ListStateCallback implements RemoteCall {
    final EventDispatcher owner;
    final List list;
    final int state;

    ListStateCallback(EventDispatcher d, List data, int code) {
        this.owner = d;
        this.list = data;
        this.state = code;
    }

    @Override
    public final void invoke(DownloadCallback callback) throws RemoteException {
        callback.onTasksDeleted(list, state);
    }
}
