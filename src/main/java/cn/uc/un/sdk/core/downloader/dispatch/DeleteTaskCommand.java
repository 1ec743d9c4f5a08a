/*
 * Queued command that SafeCommand runs once ServiceClient holds a binder. A RemoteException from
 * the remote delete is logged and sets failed. SafeCommand then clears the binder and requeues
 * this command at the front, so the delete is retried after rebinding.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.os.RemoteException;
import android.util.Log;

/**
 * Sends the task's unique ID to deleteTask with code always 0 and the caller's deleteFile flag.
 */
final class DeleteTaskCommand extends ServiceCommand {

    final boolean deleteFile;
    final int code;
    final long taskId;
    final ServiceClient client;

    DeleteTaskCommand(ServiceClient owner, long id, boolean deleteFile) {
        super(owner);
        client = owner;
        taskId = id;
        code = 0;
        this.deleteFile = deleteFile;

    }

    @Override
    public final void run() {
        Log.d(ServiceClient.TAG, "deleteDTask");
        try {
            client.mService.deleteTask(taskId, code, deleteFile);
        } catch (RemoteException e) {
            Log.e(ServiceClient.TAG, "IDService is not available", e);
            failed = true;
        }
    }
}
