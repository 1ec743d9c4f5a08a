/*
 * Receives Binder transactions for DownloadService and turns each one into a call on the concrete
 * subclass, which supplies the method bodies. The constructor attaches the object under
 * DESCRIPTOR. As a result, asInterface finds the object itself inside the same process, and only
 * wraps a foreign binder in a DownloadServiceProxy. onTransact answers the descriptor query,
 * passes unknown codes to Binder, checks the interface token, unpacks the arguments for codes 1 to
 * 18, and replies with just a no-exception header once the call returns.
 */
package cn.uc.un.sdk.core.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 下载服务端的Binder，按DownloadServiceProxy写入的顺序读出参数并调用对应方法
 */
public abstract class DownloadServiceStub extends Binder implements DownloadService {

    /**
     * The interface token. enforceInterface rejects a parcel carrying any other token, so the
     * proxy must write exactly this string. queryLocalInterface also matches on this string.
     */
    static final String DESCRIPTOR = "cn.uc.un.sdk.core.downloader.aidl.IDownloadService";

    public DownloadServiceStub() {
        // This registration is what lets asInterface hand back this very object to callers in the
        // same process.
        attachInterface(this, DESCRIPTOR);
    }

    /*
     * 本进程内返回服务对象本身，跨进程时返回代理
     */
    public static DownloadService asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy that could not make calls.
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof DownloadService) {
            return (DownloadService) local;
        }
        return new DownloadServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /*
     * 读取一个前置0/1标记的TaskInfo，0表示null
     */
    static TaskInfo readTaskInfo(Parcel data) {
        // Example: a leading 1 is followed by the fields that TaskInfo.CREATOR reads. A leading 0
        // has nothing after it, and null is passed on to the method.
        return data.readInt() != 0 ? (TaskInfo) TaskInfo.CREATOR.createFromParcel(data) : null;
    }

    @SuppressWarnings("unchecked")
    static List<TaskInfo> readTaskInfos(Parcel data) {
        // createTypedArrayList returns null when the writer wrote a null list (count -1), and an
        // empty list for count 0, so the list methods can receive either.
        return data.createTypedArrayList(TaskInfo.CREATOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // The descriptor query carries no interface token, so it must be answered before
        // enforceInterface runs.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside 1 to 18, Binder's own system codes among them, are left to Binder. Because
        // of this range check, every code that reaches the switch has a case.
        if (code < 1 || code > 18) {
            return super.onTransact(code, data, reply, flags);
        }
        // The arguments are read in the order DownloadServiceProxy writes them for each code.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                requestTaskList();
                break;
            case 2:
                addTask(readTaskInfo(data));
                break;
            case 3:
                addTasks(readTaskInfos(data));
                break;
            case 4:
                restartTask(data.readLong());
                break;
            case 5:
                stopTask(data.readLong());
                break;
            case 6:
                reloadTask(readTaskInfo(data));
                break;
            case 7:
                startTask(data.readLong());
                break;
            case 8:
                stopTasks(readTaskInfos(data));
                break;
            case 9: {
                long taskId = data.readLong();
                int deleteCode = data.readInt();
                // The flag travels as an int; any non-zero value means true.
                deleteTask(taskId, deleteCode, data.readInt() != 0);
                break;
            }
            case 10: {
                List<TaskInfo> taskList = readTaskInfos(data);
                int deleteCode = data.readInt();
                deleteTasks(taskList, deleteCode, data.readInt() != 0);
                break;
            }
            case 11:
                setMaxConcurrent(data.readInt());
                break;
            case 12: {
                boolean wifiOnly = data.readInt() != 0;
                boolean applyNow = data.readInt() != 0;
                // Read in the order wifiOnly, applyNow, save, each as an int where non-zero means
                // true.
                setNetworkPolicy(wifiOnly, applyNow, data.readInt() != 0);
                break;
            }
            case 13:
                // The callback arrives as a raw binder and is wrapped by
                // DownloadCallbackStub.asInterface before the implementation sees it. Register and
                // unregister each convert their own binder.
                registerCallback(DownloadCallbackStub.asInterface(data.readStrongBinder()));
                break;
            case 14:
                unregisterCallback(DownloadCallbackStub.asInterface(data.readStrongBinder()));
                break;
            case 15: {
                List<TaskInfo> taskInfos = readTaskInfos(data);
                // The task list lies before the path list in the parcel, so it must be read first.
                mergeTasks(taskInfos, data.createStringArrayList());
                break;
            }
            case 16: {
                long taskId = data.readLong();
                setPriority(taskId, data.readInt());
                break;
            }
            case 17: {
                long taskId = data.readLong();
                setTaskFlag(taskId, data.readInt() != 0);
                break;
            }
            case 18:
                stop();
                break;
        }
        // Reached only when the called method returns. None of the methods has a result, so the
        // reply holds just this header.
        reply.writeNoException();
        return true;
    }
}
