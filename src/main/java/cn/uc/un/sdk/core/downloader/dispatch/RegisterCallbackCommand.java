/*
 * Queued command that registers a DownloadCallback with the bound service; ServiceClient places it
 * at the front of the queue. A RemoteException sets failed, so SafeCommand drops the binder,
 * requeues the command first and registers the callback again once rebound.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.os.RemoteException;
import android.util.Log;

import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

final class RegisterCallbackCommand extends ServiceCommand {

    final DownloadCallback callback;
    final ServiceClient client;

    RegisterCallbackCommand(ServiceClient owner, DownloadCallback cb) {
        super(owner);
        client = owner;
        callback = cb;
    }

    @Override
    public final void run() {
        Log.d(ServiceClient.TAG, "registerIDownloadCallBack");
        try {
            client.mService.registerCallback(callback);
        } catch (RemoteException e) {
            Log.e(ServiceClient.TAG, "IDService is not available", e);
            failed = true;
        }
    }
}
