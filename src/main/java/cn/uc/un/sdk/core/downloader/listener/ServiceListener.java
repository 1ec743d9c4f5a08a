/*
 * Notified when ServiceClient gains a binder or loses one.
 */
package cn.uc.un.sdk.core.downloader.listener;

public interface ServiceListener {
    
    void onServiceConnected();
    
    void onServiceDisconnected();
}
