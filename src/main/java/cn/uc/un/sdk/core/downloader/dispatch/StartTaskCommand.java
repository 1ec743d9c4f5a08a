/*
 * Runs under a SafeCommand wrapper once ServiceClient holds a binder. On RemoteException it logs
 * and sets failed. SafeCommand then drops the binder and puts this command back at the front, so
 * the start is retried after a rebind.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.os.RemoteException;
import android.util.Log;

/**
 * Carries the task's unique ID to the service's startTask call.
 */
final class StartTaskCommand extends ServiceCommand {

    final ServiceClient client;
    final long taskId;

    StartTaskCommand(ServiceClient owner, long id) {
        super(owner);
        client = owner;
        taskId = id;
    }

    @Override
    public final void run() {
        Log.d(ServiceClient.TAG, "startDTask");
        try {
            client.mService.startTask(taskId);
        } catch (RemoteException e) {
            Log.e(ServiceClient.TAG, "IDService is not available", e);
            failed = true;
        }
    }
}
