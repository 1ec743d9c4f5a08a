/*
 * Queued command that sets the service's concurrent-download limit to a fixed 2; callers supply no
 * value. On RemoteException it sets failed, so SafeCommand rebinds and resends the same limit
 * first.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.os.RemoteException;
import android.util.Log;

final class SetMaxTaskCountCommand extends ServiceCommand {
    final int maxCount;
    final ServiceClient client;

    SetMaxTaskCountCommand(ServiceClient owner) {
        super(owner);
        client = owner;
        maxCount = 2;
    }

    @Override
    public final void run() {
        Log.d(ServiceClient.TAG, "setDMaxTaskCnt");
        try {
            client.mService.setMaxConcurrent(maxCount);
        } catch (RemoteException e) {
            Log.e(ServiceClient.TAG, "IDService is not available", e);
            failed = true;
        }
    }
}
