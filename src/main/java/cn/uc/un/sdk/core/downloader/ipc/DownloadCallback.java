/*
 * Declares the calls that a download service makes back to a client. Each returns a boolean result
 * and declares RemoteException for calls that cross processes. DownloadCallbackStub turns received
 * transactions into these calls, and its proxy sends them.
 */
package cn.uc.un.sdk.core.downloader.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 下载服务回调客户端的远程接口，客户端由 DownloadCallbackStub 实现
 */
public interface DownloadCallback extends IInterface {

    /**
     * The bundle may be null; the stub's wire format sends a presence flag ahead of it.
     */
    boolean onMessage(int what, Bundle data) throws RemoteException;

    boolean onTaskUpdate(TaskInfo task) throws RemoteException;

    boolean onTaskEvent(TaskInfo task, int event) throws RemoteException;

    boolean onTaskProgress(TaskInfo task) throws RemoteException;

    boolean onTaskChanged(TaskInfo task) throws RemoteException;

    boolean onTaskListsChanged(List<TaskInfo> added, List<TaskInfo> rejected) throws RemoteException;

    boolean onTasksUpdate(List<TaskInfo> tasks) throws RemoteException;

    boolean onTaskDeleted(TaskInfo task, int code) throws RemoteException;

    boolean onTasksDeleted(List<TaskInfo> tasks, int code) throws RemoteException;
}
