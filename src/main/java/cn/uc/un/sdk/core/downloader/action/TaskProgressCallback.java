/*
 * A RemoteCall that holds one task. When invoked with a client callback, it forwards the task to
 * onTaskProgress. The boolean result is dropped, and a RemoteException goes to the caller of
 * invoke.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

/**
 * Reports the task's progress (downloaded size and speed) through onTaskProgress.
 */
final class TaskProgressCallback implements RemoteCall {
    final EventDispatcher owner;
    final TaskInfo task;

    TaskProgressCallback(EventDispatcher d, TaskInfo t) {
        this.owner = d;
        this.task = t;
    }

    public final void invoke(DownloadCallback callback) throws RemoteException {
        callback.onTaskProgress(task);
    }
}
