package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

/**
 * Deferred call that passes the stored task to onTaskChanged on whichever callback it is invoked
 * with.
 */
final class TaskInfoCall implements RemoteCall {
    
    final EventDispatcher proxy;
    final TaskInfo task;
    
    TaskInfoCall(EventDispatcher owner, TaskInfo dTaskInfo) {
        proxy = owner;
        task = dTaskInfo;
    }
    
    @Override
    public final void invoke(DownloadCallback callback)
            throws RemoteException {
        callback.onTaskChanged(task);
    }
}
