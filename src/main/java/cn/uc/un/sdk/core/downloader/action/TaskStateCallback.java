package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

/**
 * Reports the task through onTaskDeleted; the state field holds the code passed in.
 */
final class TaskStateCallback implements RemoteCall {
    final EventDispatcher owner;
    final TaskInfo task;
    final int state;

    TaskStateCallback(EventDispatcher d, TaskInfo t, int code) {
        this.owner = d;
        this.task = t;
        this.state = code;
    }

    @Override
    public final void invoke(DownloadCallback callback) throws RemoteException {
        callback.onTaskDeleted(task, state);
    }
}
