/*
 * Queued command that hands one TaskInfo to the bound service's addTask. On RemoteException it
 * logs and sets failed, so SafeCommand drops the binder and requeues it at the front to retry
 * after rebinding.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.os.RemoteException;
import android.util.Log;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class CreateTaskCommand extends ServiceCommand {

    final TaskInfo task;

    final ServiceClient client;

    CreateTaskCommand(ServiceClient owner, TaskInfo t) {
        super(owner);
        client = owner;
        task = t;
    }

    @Override
    public final void run() {
        Log.d(ServiceClient.TAG, "createDTask");
        try {
            client.mService.addTask(task);
        } catch (RemoteException e) {
            Log.e(ServiceClient.TAG, "IDService is not available", e);
            failed = true;
        }
    }
}
