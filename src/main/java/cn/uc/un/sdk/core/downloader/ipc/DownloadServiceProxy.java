/*
 * Client-side Binder proxy for the download service: each call packs its arguments into a pooled
 * Parcel, sends it to the remote object under a per-call transaction code and waits for the reply.
 * Every method follows the same sequence: write the interface token, write the arguments in a
 * fixed order, transact, call readException, then recycle both parcels in a finally block. The
 * only state is the IBinder given at construction. Codes and argument order must match what the
 * service side reads, or the service will decode the wrong fields.
 */
package cn.uc.un.sdk.core.downloader.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 负责封装客户端如何调用远程下载服务的实现
 */
final class DownloadServiceProxy implements DownloadService {
    /**
     * The service's binder; every transaction in this class goes through it, and asBinder hands it
     * back unchanged.
     */
    private IBinder remote;

    /**
     * Keeps the given binder as is; nothing here checks it for null, so a null remote throws
     * NullPointerException at the first transact.
     */
    DownloadServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /*
     * 调用远程服务启动下载任务
     */
    @Override
    public final void startTask(long taskId) throws RemoteException {
        // Both parcels come from the Android pool and go back to it in the finally block, even
        // when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The token is written first on every call so the receiving stub can check that the
            // caller targets the expected interface; this string must match the service's
            // descriptor.
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            data.writeLong(taskId);
            // The call is synchronous (flags 0), so the caller blocks until the service replies.
            // Code 7 must stay paired with start on the service side.
            remote.transact(7, data, reply, 0);
            // If the service wrote an exception into the reply, readException rethrows it here, so
            // a remote failure reaches the caller instead of being lost.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends the task id, then the priority, under code 16; the priority is passed through without
     * any range check on this side.
     */
    @Override
    public final void setPriority(long taskId, int priority) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            data.writeLong(taskId);
            data.writeInt(priority);
            remote.transact(16, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The boolean travels as an int after the task id, 1 for true and 0 for false, under code 17.
     */
    @Override
    public final void setTaskFlag(long taskId, boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            data.writeLong(taskId);
            data.writeInt(flag ? 1 : 0);
            remote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Argument order is id, code, then the delete-files flag as 1 or 0; for example, deleteTask(5,
     * 2, true) writes 5L, 2, 1 and sends code 9.
     */
    @Override
    public final void deleteTask(long taskId, int code, boolean deleteFiles) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            data.writeLong(taskId);
            data.writeInt(code);
            data.writeInt(deleteFiles ? 1 : 0);
            remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends only the token under code 1; nothing besides the exception status is read from the
     * reply.
     */
    @Override
    public final void requestTaskList() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /*
     * 调用远程服务重新加载下载任务
     */
    @Override
    public final void reloadTask(TaskInfo taskInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            // A leading 1 or 0 marks whether a task follows, so the service can tell null apart
            // from a task; null sends only the 0 and no task fields.
            if (taskInfo != null) {
                data.writeInt(1);
                taskInfo.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /*
     * 调用远程服务重新开始下载任务
     */
    @Override
    public final void restartTask(long taskId) throws RemoteException {
        // Same shape as startTask but under code 4; only the id is sent.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            data.writeLong(taskId);
            remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void stop() throws RemoteException {
        // Takes no task id and sends just the token under code 18.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            remote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    // 停止下载任务
    @Override
    public final void stopTask(long taskId) throws RemoteException {
        // Stops one task by id under code 5, whereas stopTasks below sends whole TaskInfo objects
        // rather than ids.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            data.writeLong(taskId);
            remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /*
     * 停止多个下载任务
     */
    @Override
    public final void stopTasks(List<TaskInfo> taskInfos) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            // writeTypedList writes the element count and then each TaskInfo, or -1 for a null
            // list, so an empty list and a null list reach the service differently.
            data.writeTypedList(taskInfos);
            remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Mirrors deleteTask for many tasks: the list comes first, then the code, then the flag as 1
     * or 0, under code 10.
     */
    @Override
    public final void deleteTasks(List<TaskInfo> taskList, int code, boolean deleteFiles)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            data.writeTypedList(taskList);
            data.writeInt(code);
            data.writeInt(deleteFiles ? 1 : 0);
            remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /*
     * 调用远程服务批量添加下载任务
     */
    @Override
    public final void addTasks(List<TaskInfo> taskInfos) throws RemoteException {
        // Batch form of addTask, sent under code 3 instead of 2; the list goes through
        // writeTypedList rather than the 1/0 presence marker used for a single task.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            data.writeTypedList(taskInfos);
            remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /*
     * 调用远程服务批量添加下载任务及其原始文件地址
     */
    @Override
    public final void mergeTasks(List<TaskInfo> taskInfos, List<String> filePaths)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            // Both lists are sent in order, tasks first and paths second. Nothing here checks that
            // they have the same length.
            data.writeTypedList(taskInfos);
            // writeStringList also writes a count first, or -1 for a null list, just as the task
            // list does.
            data.writeStringList(filePaths);
            remote.transact(15, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setMaxConcurrent(int count) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            // The count goes across unchanged; zero or negative values are not filtered on this
            // side.
            data.writeInt(count);
            remote.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setNetworkPolicy(boolean wifiOnly, boolean applyNow, boolean save)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            // Three flags, each written as 1 or 0, in the order wifiOnly, applyNow, save; for
            // example, (true, false, true) writes 1, 0, 1 under code 12.
            data.writeInt(wifiOnly ? 1 : 0);
            data.writeInt(applyNow ? 1 : 0);
            data.writeInt(save ? 1 : 0);
            remote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void registerCallback(DownloadCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            // The callback crosses the process boundary as its binder, and a null callback is sent
            // as a null binder rather than skipped.
            data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
            remote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void unregisterCallback(DownloadCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            // The callback's binder is sent the same way as in registerCallback, only under code
            // 14.
            data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
            remote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /*
     * 返回由此接口封装的远程对象的引用
     */
    @Override
    public final IBinder asBinder() {
        // Returns the stored remote binder itself, not a new object.
        return remote;
    }

    /*
     * 添加单个下载任务，TaskInfo在此作为实现Parcelable接口的对象传给远程服务
     */
    @Override
    public final void addTask(TaskInfo taskInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("cn.uc.un.sdk.core.downloader.aidl.IDownloadService");
            // Uses the same 1/0 presence marker as reloadTask, here under code 2; the flags value
            // 0 given to writeToParcel asks for a plain write.
            if (taskInfo != null) {
                data.writeInt(1);
                taskInfo.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
