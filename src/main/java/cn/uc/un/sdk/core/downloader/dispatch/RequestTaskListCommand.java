/*
 * The remote call returns nothing. TaskInfoManager's task map changes only when a list reaches
 * TaskCallbackBridge.onTasksUpdate. A RemoteException sets failed, so SafeCommand rebinds and
 * sends the request again first.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.os.RemoteException;
import android.util.Log;

/**
 * Asks the service to report its task list.
 */
final class RequestTaskListCommand extends ServiceCommand {
    final ServiceClient client;

    RequestTaskListCommand(ServiceClient owner) {
        super(owner);
        client = owner;
    }

    @Override
    public final void run() {
        Log.d(ServiceClient.TAG, "requestDTaskInfoList");
        try {
            client.mService.requestTaskList();
        } catch (RemoteException e) {
            Log.e(ServiceClient.TAG, "mIDService is not available", e);
            failed = true;
        }
    }
}
