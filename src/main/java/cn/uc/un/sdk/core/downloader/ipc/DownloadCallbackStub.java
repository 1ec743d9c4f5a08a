/*
 * Carries download callbacks over a Binder. On the receiving side, onTransact checks the interface
 * token and unpacks the arguments for transaction codes 1 to 9. It then calls the matching
 * abstract method a subclass implements and replies with a no-exception marker and the boolean
 * result as 1 or 0. asInterface returns the callback itself when it lives in the same process;
 * otherwise it wraps the binder in Proxy, which packs each call in exactly the order onTransact
 * reads it. A single task always travels as a presence flag followed by the parcelled TaskInfo, so
 * a null task can be sent.
 */
package cn.uc.un.sdk.core.downloader.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

import static cn.uc.un.sdk.core.downloader.ipc.DownloadServiceStub.readTaskInfo;
import static cn.uc.un.sdk.core.downloader.ipc.DownloadServiceStub.readTaskInfos;

/**
 * 客户端回调的Binder，服务端经 asInterface 得到的代理把每个回调写成一次事务
 */
public abstract class DownloadCallbackStub extends Binder implements DownloadCallback {

    /**
     * Written as the interface token by every proxy call and checked by enforceInterface, so both
     * processes must use the same string.
     */
    static final String DESCRIPTOR = "cn.uc.un.sdk.core.downloader.aidl.IDownloadCallback";

    /**
     * The codes run without gaps from onMessage to onTasksDeleted, which the range check in
     * onTransact relies on; adding a call means extending that range.
     */
    static final int TRANSACTION_onMessage = 1;
    static final int TRANSACTION_onTaskUpdate = 2;
    static final int TRANSACTION_onTaskEvent = 3;
    static final int TRANSACTION_onTaskProgress = 4;
    static final int TRANSACTION_onTaskChanged = 5;
    static final int TRANSACTION_onTaskListsChanged = 6;
    static final int TRANSACTION_onTasksUpdate = 7;
    static final int TRANSACTION_onTaskDeleted = 8;
    static final int TRANSACTION_onTasksDeleted = 9;

    public DownloadCallbackStub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface can
        // hand it back directly within the same process.
        attachInterface(this, DESCRIPTOR);
    }

    /*
     * 本进程内返回回调对象本身，跨进程时返回代理
     */
    public static DownloadCallback asInterface(IBinder binder) {
        // A null binder gives a null callback rather than a proxy.
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof DownloadCallback) {
            return (DownloadCallback) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Writes 1 and then the task, or just 0 for null; the reading side must consume the same flag
     * first.
     */
    private static void writeTaskInfo(Parcel data, TaskInfo task) {
        if (task != null) {
            data.writeInt(1);
            task.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Answers the interface query with the descriptor before any token check, as Binder
        // expects.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside 1 to 9 go to Binder's default handling instead of the switch.
        if (code < TRANSACTION_onMessage || code > TRANSACTION_onTasksDeleted) {
            return super.onTransact(code, data, reply, flags);
        }
        // Rejects a parcel whose leading token is not DESCRIPTOR, before any argument is read.
        data.enforceInterface(DESCRIPTOR);
        boolean result = false;
        switch (code) {
            case TRANSACTION_onMessage: {
                int what = data.readInt();
                // The int what is read before the bundle flag, matching the order Proxy.onMessage
                // writes them.
                result = onMessage(what, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                break;
            }
            case TRANSACTION_onTaskUpdate:
                result = onTaskUpdate(readTaskInfo(data));
                break;
            case TRANSACTION_onTaskEvent: {
                TaskInfo task = readTaskInfo(data);
                // The task comes before the event int; reading them in the other order would
                // misparse the parcel.
                result = onTaskEvent(task, data.readInt());
                break;
            }
            case TRANSACTION_onTaskProgress:
                result = onTaskProgress(readTaskInfo(data));
                break;
            case TRANSACTION_onTaskChanged:
                result = onTaskChanged(readTaskInfo(data));
                break;
            case TRANSACTION_onTaskListsChanged: {
                List<TaskInfo> added = readTaskInfos(data);
                // The added list is read before the rejected list, matching the proxy's write
                // order.
                result = onTaskListsChanged(added, readTaskInfos(data));
                break;
            }
            case TRANSACTION_onTasksUpdate:
                result = onTasksUpdate(readTaskInfos(data));
                break;
            case TRANSACTION_onTaskDeleted: {
                TaskInfo task = readTaskInfo(data);
                result = onTaskDeleted(task, data.readInt());
                break;
            }
            case TRANSACTION_onTasksDeleted: {
                List<TaskInfo> tasks = readTaskInfos(data);
                result = onTasksDeleted(tasks, data.readInt());
                break;
            }
        }
        // Every handled code replies with the exception marker followed by the result int, which
        // Proxy.call reads in that order.
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
    }

    /**
     * Service side of a callback that lives in another process: each call writes the token and
     * its arguments in the order onTransact reads them, and reads back the boolean result.
     */
    private static final class Proxy implements DownloadCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * With flags 0 the transaction is a blocking two-way call that waits for the reply. Both
         * parcels are recycled in finally, so a caller must not touch data after passing it here.
         */
        private boolean call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                // readException rethrows an exception recorded in the reply before the result is
                // read.
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Every request parcel starts with the interface token that onTransact enforces.
         */
        private static Parcel obtain() {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        @Override
        public boolean onMessage(int what, Bundle extras) throws RemoteException {
            Parcel data = obtain();
            data.writeInt(what);
            // A null bundle is sent as a single 0, so onTransact's receiving code passes null to
            // onMessage.
            if (extras != null) {
                data.writeInt(1);
                extras.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            return call(TRANSACTION_onMessage, data);
        }

        @Override
        public boolean onTaskUpdate(TaskInfo task) throws RemoteException {
            Parcel data = obtain();
            writeTaskInfo(data, task);
            return call(TRANSACTION_onTaskUpdate, data);
        }

        @Override
        public boolean onTaskEvent(TaskInfo task, int event) throws RemoteException {
            Parcel data = obtain();
            writeTaskInfo(data, task);
            data.writeInt(event);
            return call(TRANSACTION_onTaskEvent, data);
        }

        @Override
        public boolean onTaskProgress(TaskInfo task) throws RemoteException {
            Parcel data = obtain();
            writeTaskInfo(data, task);
            return call(TRANSACTION_onTaskProgress, data);
        }

        @Override
        public boolean onTaskChanged(TaskInfo task) throws RemoteException {
            Parcel data = obtain();
            writeTaskInfo(data, task);
            return call(TRANSACTION_onTaskChanged, data);
        }

        @Override
        public boolean onTaskListsChanged(List<TaskInfo> added, List<TaskInfo> rejected)
                throws RemoteException {
            Parcel data = obtain();
            // The two lists are written in the same order onTransact reads them: added first, then
            // rejected.
            data.writeTypedList(added);
            data.writeTypedList(rejected);
            return call(TRANSACTION_onTaskListsChanged, data);
        }

        @Override
        public boolean onTasksUpdate(List<TaskInfo> tasks) throws RemoteException {
            Parcel data = obtain();
            data.writeTypedList(tasks);
            return call(TRANSACTION_onTasksUpdate, data);
        }

        @Override
        public boolean onTaskDeleted(TaskInfo task, int code) throws RemoteException {
            Parcel data = obtain();
            writeTaskInfo(data, task);
            data.writeInt(code);
            return call(TRANSACTION_onTaskDeleted, data);
        }

        @Override
        public boolean onTasksDeleted(List<TaskInfo> tasks, int code) throws RemoteException {
            Parcel data = obtain();
            data.writeTypedList(tasks);
            // The code follows the list, matching the read order in onTransact.
            data.writeInt(code);
            return call(TRANSACTION_onTasksDeleted, data);
        }
    }
}
