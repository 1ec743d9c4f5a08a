/*
 * Executed by SafeCommand after ServiceClient is bound. A RemoteException from stopTask is logged
 * and marks the command failed. That makes SafeCommand discard the binder and requeue this command
 * at the front for another attempt after rebinding.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.os.RemoteException;
import android.util.Log;

/**
 * Carries the task's unique ID to the service's stopTask call.
 */
final class StopTaskCommand extends ServiceCommand {
    final long taskId;

    final ServiceClient client;

    StopTaskCommand(ServiceClient owner, long id) {
        super(owner);
        client = owner;
        taskId = id;
    }

    @Override
    public final void run() {
        Log.d(ServiceClient.TAG, "stopDTask");
        try {
            client.mService.stopTask(taskId);
        } catch (RemoteException e) {
            Log.e(ServiceClient.TAG, "IDService is not available", e);
            failed = true;
        }
    }
}
