package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteException;

import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

/**
 * A deferred call on a {@link DownloadCallback}, with no return value.
 */
interface RemoteCall {
    
    /**
     * Performs the call on the given callback.
     */
    void invoke(DownloadCallback callback) 
            throws RemoteException;
}
