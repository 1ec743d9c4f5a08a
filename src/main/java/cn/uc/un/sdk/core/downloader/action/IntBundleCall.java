/*
 * Deferred RemoteCall that passes a fixed message code to onMessage on whichever callback invokes
 * it. The bundle is always null, because the only constructor sets it so.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.os.Bundle;
import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

final class IntBundleCall implements RemoteCall {
    
    final EventDispatcher proxy;
    final int code;
    final Bundle data;
    
    IntBundleCall(EventDispatcher owner, int what) {
        proxy = owner;
        code = what;
        data = null;
    }
    
    @Override
    public final void invoke(DownloadCallback callback)
            throws RemoteException {
        callback.onMessage(code, data);
    }
}
