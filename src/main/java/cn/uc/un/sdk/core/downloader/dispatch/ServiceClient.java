/*
 * Singleton that turns each public request into a ServiceCommand on a pending deque and runs the
 * commands against the bound download service. Enqueuing while no binder is held starts a bind.
 * ServiceConnectionHandler then stores the binder and posts the head command, and each SafeCommand
 * wrapper posts the next one after a success. A command whose remote call fails clears mService
 * and is requeued at the front, which rebinds and runs it first.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.DefaultDownloadService;
import cn.uc.un.sdk.core.common.queue.BoundedDeque;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.listener.ServiceListener;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;
import cn.uc.un.sdk.core.downloader.ipc.DownloadService;

public class ServiceClient {

    static final String TAG = ServiceClient.class.getSimpleName();
    private static volatile ServiceClient sInstance = null;

    private Context mContext;
    private Class mServiceClass;

    /**
     * Null whenever no usable binder is held; enqueueCommand tests it to choose between binding
     * and running.
     */
    DownloadService mService;
    private ServiceConnection mConnection;
    ServiceListener mListener;
    private BoundedDeque mPendingQueue;

    private ServiceClient() {
        mPendingQueue = new BoundedDeque(10);
        mServiceClass = DefaultDownloadService.class;
        mContext = AppApplication.getApplicationContext();
        mConnection = new ServiceConnectionHandler(this);
    }

    public static ServiceClient getInstance() {
        if (sInstance == null) {
            synchronized (ServiceClient.class) {
                if (sInstance == null) {
                    sInstance = new ServiceClient();
                }
            }
        }
        return sInstance;
    }

    void enqueueCommand(ServiceCommand iCommand, boolean front) {
        if (front) {
            mPendingQueue.addFirst(iCommand);
        } else {
            mPendingQueue.addLast(iCommand);
        }
        // connect only binds; the queue drains from onServiceConnected, so commands wait until
        // then.
        if (mService == null) {
            connect();
        } else {
            runNextCommand();
        }
    }

    final void runNextCommand() {
        if (!mPendingQueue.isEmpty()) {
            // The head is removed before it is posted, so only a failed command, put back by
            // SafeCommand, runs twice.
            AppApplication.runDelay(new SafeCommand(ServiceClient.this, (ServiceCommand) mPendingQueue.pollFirst()));
        }
    }

    public final void startTask(long iUniqueID) {
        enqueueCommand(new StartTaskCommand(this, iUniqueID), false);
    }

    public final void registerCallback(DownloadCallback iCallback) {
        // At the front so that, after a bind or rebind, the callback is registered before queued
        // task commands run.
        enqueueCommand(new RegisterCallbackCommand(this, iCallback), true);
    }

    public final void setListener(ServiceListener iListener) {
        mListener = iListener;
    }

    public final void createTask(TaskInfo iRequest) {
        enqueueCommand(new CreateTaskCommand(this, iRequest), false);
    }

    public final boolean deleteTask(long iUniqueID, boolean deleteFile) {
        enqueueCommand(new DeleteTaskCommand(this, iUniqueID, deleteFile), false);
        // True only means the command was queued, not that the service deleted anything.
        return true;
    }

    public final void disconnect() {
        if (mService != null && mConnection != null) {
            Log.d(TAG, "begin to disconnectService : " + mService + ", " + mConnection);
            mContext.unbindService(mConnection);
            // Cleared here because an intentional unbind does not trigger onServiceDisconnected.
            mService = null;
        }
        mContext.stopService(new Intent(mContext, mServiceClass));
    }

    public final void restartTask(long iUniqueID) {
        enqueueCommand(new RestartTaskCommand(this, iUniqueID), false);
    }

    public final void requestTaskInfoList() {
        enqueueCommand(new RequestTaskListCommand(this), false);
    }

    public final void stopTask(long iUniqueID) {
        enqueueCommand(new StopTaskCommand(this, iUniqueID), false);
    }

    public final void connect() {
        if (mService == null) {
            Log.d(TAG, "begin to connectService");
            Intent serviceIntent = new Intent(mContext, mServiceClass);
            mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
            // Also starting the service keeps it running after an unbind, until disconnect calls
            // stopService.
            mContext.startService(serviceIntent);
        }
    }

    public final void setMaxTaskCount() {
        enqueueCommand(new SetMaxTaskCountCommand(this), false);
    }

    public final void releaseService() {
        try {
            if (mService != null) {
                // Bypasses the queue: nothing happens when unbound, and a RemoteException is only
                // logged, never retried.
                mService.stop();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "IDService is not available", e);
        }
    }
}
