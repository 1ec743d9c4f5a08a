/*
 * Declares the calls a client can make on the download service across a Binder: adding, starting,
 * stopping, restarting, reloading, deleting and merging tasks, changing a task's priority or flag,
 * setting the concurrency limit and network policy, registering callbacks, and stopping the whole
 * service. No method returns a value. DownloadServiceStub maps transaction codes 1 to 18 onto
 * these methods in the order they are declared here, so reordering or inserting a method means
 * changing the stub and DownloadServiceProxy together.
 */
package cn.uc.un.sdk.core.downloader.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 下载服务的远程接口，客户端经 DownloadServiceProxy 调用，服务端由 DownloadServiceStub 实现
 */
public interface DownloadService extends IInterface {

    void requestTaskList() throws RemoteException;

    void addTask(TaskInfo taskInfo) throws RemoteException;

    void addTasks(List<TaskInfo> taskInfos) throws RemoteException;

    void restartTask(long taskId) throws RemoteException;

    void stopTask(long taskId) throws RemoteException;

    void reloadTask(TaskInfo taskInfo) throws RemoteException;

    void startTask(long taskId) throws RemoteException;

    void stopTasks(List<TaskInfo> taskInfos) throws RemoteException;

    /**
     * The code and the deleteFiles flag are both sent as ints, after the task id.
     */
    void deleteTask(long taskId, int code, boolean deleteFiles) throws RemoteException;

    void deleteTasks(List<TaskInfo> taskList, int code, boolean deleteFiles) throws RemoteException;

    void setMaxConcurrent(int count) throws RemoteException;

    /**
     * The three flags are read by the stub in parameter order, so that order is part of the wire
     * format.
     */
    void setNetworkPolicy(boolean wifiOnly, boolean applyNow, boolean save) throws RemoteException;

    void registerCallback(DownloadCallback callback) throws RemoteException;

    void unregisterCallback(DownloadCallback callback) throws RemoteException;

    void mergeTasks(List<TaskInfo> taskInfos, List<String> filePaths) throws RemoteException;

    void setPriority(long taskId, int priority) throws RemoteException;

    void setTaskFlag(long taskId, boolean flag) throws RemoteException;

    void stop() throws RemoteException;
}
