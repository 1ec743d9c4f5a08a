/*
 * RemoteCall that holds one task and an int code fixed at construction, so the same event reaches
 * every callback in a broadcast unchanged.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

/**
 * Forwards the task and the code given to the constructor through onTaskEvent.
 */
final class TaskIntCallback implements RemoteCall {
    final EventDispatcher owner;
    final TaskInfo task;
    final int state;

    TaskIntCallback(EventDispatcher d, TaskInfo t, int code) {
        this.owner = d;
        this.task = t;
        this.state = code;
    }

    @Override
    public final void invoke(DownloadCallback callback) throws RemoteException {
        callback.onTaskEvent(task, state);
    }
}
