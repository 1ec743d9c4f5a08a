/*
 * Android ServiceConnection for ServiceClient. A successful bind stores the binder as
 * owner.mService and starts draining the pending queue; an unexpected loss clears it. Both paths
 * notify ServiceClient's listener.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cn.uc.un.sdk.core.downloader.ipc.DownloadServiceStub;

final class ServiceConnectionHandler implements ServiceConnection {

    final ServiceClient owner;

    ServiceConnectionHandler(ServiceClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName iComponentName, IBinder iBinder) {
        Log.d(ServiceClient.TAG, "onPPIDServiceConnected");
        owner.mService = DownloadServiceStub.asInterface(iBinder);
        if (owner.mListener != null) {
            owner.mListener.onServiceConnected();
        }

        // Runs after the listener, so a command the listener adds at the front, such as
        // TaskInfoManager's callback registration, is posted before the older queued commands.
        owner.runNextCommand();
    }

    @Override
    public final void onServiceDisconnected(ComponentName iComponentName) {
        Log.d(ServiceClient.TAG, "onPPIDServiceDisconnected");
        owner.mService = null;
        if (owner.mListener != null) {
            owner.mListener.onServiceDisconnected();
        }
    }
}
