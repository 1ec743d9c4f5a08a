/*
 * Tracks the device's active network type and passes changes to every registered
 * NetWorkStateListener through one shared receiver for connectivity broadcasts. register creates
 * and registers that receiver on first use, then tells the new listener the current state right
 * away. unregister tears the receiver down when the last listener leaves. onReceive compares the
 * fresh active network with the stored type, so listeners hear only real changes; -1 stands for
 * "no network" throughout.
 */
package cn.uc.un.sdk.core.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.uc.un.sdk.core.common.util.NetworkUtils;

import java.util.Vector;

/**
 * 网络状态变化的广播接收器
 */
public class NetWorkReceiver extends BroadcastReceiver{
    private static final String TAG = NetWorkReceiver.class.getSimpleName();
    
    private static NetWorkReceiver instance = null;
    /**
     * Shared by all callers. Vector allows duplicates, so a listener registered twice is called
     * twice and needs two unregister calls to be removed.
     */
    private static Vector listeners = new Vector();
    /**
     * Type of the last seen active network, or -1 when there is none; it is set in the constructor
     * and afterwards updated only in onReceive.
     */
    protected int networkType;
    
    private NetWorkReceiver(Context context) {
        super();
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
        networkType = networkInfo != null ? networkInfo.getType() : -1;
    }
    
    /**
     * @param {Context}context 上下文
     * @param {NetWorkStateListener} listener 网络状态变化的监听器
     */
    public static void register(Context context,  NetWorkStateListener listener) {
         if (instance == null) {
             IntentFilter filter = new IntentFilter();
             filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
             instance = new NetWorkReceiver(context);
             context.registerReceiver(instance, filter);
         }
         
         listeners.add(listener);
         // Reports the cached state at once, so a new listener need not wait for the next
         // connectivity broadcast.
         if (instance.networkType != -1) {
             listener.onNetWorkStateConnected(instance.networkType);
         }
         else {
             listener.onNetWorkStateDisConnected();
         }
     }
    
    /**
     * @param {Context}context 上下文
     * @param {NetWorkStateListener} listener 取消注册的监听器
     */
    public static void unregister(Context context, NetWorkStateListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && instance != null) {
            context.unregisterReceiver(instance);
            // Clearing the singleton makes the next register build a new receiver, which reads the
            // network type afresh.
            instance = null;
        }
    }

    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
            if (networkInfo == null) {
                if (networkType != -1) {
                    Log.d(TAG, "onNetWorkStateDisConnected");
                    networkType = -1;
                    // Iterating from the end lets a listener unregister itself inside its callback
                    // without shifting the indices still to be visited.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        ((NetWorkStateListener)listeners.get(i)).onNetWorkStateDisConnected();
                    }
                }
            }
            else if (networkType != networkInfo.getType()) {
                Log.d(TAG, networkInfo.getTypeName() + " state:" + networkInfo.getState());
                networkType = networkInfo.getType(); 
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    ((NetWorkStateListener)listeners.get(i)).onNetWorkStateConnected(networkType);
                }
            }
         }
    }
    
}
