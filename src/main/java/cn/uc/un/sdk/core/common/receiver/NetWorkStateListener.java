/*
 * Callbacks NetWorkReceiver fires on network loss or on a new active network type.
 */
package cn.uc.un.sdk.core.common.receiver;

/**
 * 网络状态回调
 */
public interface NetWorkStateListener {
    public void onNetWorkStateDisConnected();
    public void onNetWorkStateConnected(int networkType);
}
