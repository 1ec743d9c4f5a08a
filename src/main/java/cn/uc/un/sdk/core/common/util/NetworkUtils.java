/*
 * Picks a connected network through ConnectivityManager, preferring the active one, and answers
 * whether any network or Wi-Fi in particular is connected. Both boolean checks go through
 * getActiveNetworkInfo.
 */
package cn.uc.un.sdk.core.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	
	/**
	 * @param context 必须不为空
	 * @return WIFI网络是否可用
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null && info.isConnected()) {
			// Only the single network chosen by getActiveNetworkInfo is tested. When the active
			// one is down, that is the first connected entry of getAllNetworkInfo, whatever its
			// type.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取网络信息
	 * 
	 * @param context 必须不为空
	 * @return 可能为状态值未知
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo info = null;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr == null) {
				return null;
			}
			info = connMgr.getActiveNetworkInfo();
			if ((info == null) || (!info.isConnected())) {/* 活动网络不可用时，查找其他已连接的网络 */
				NetworkInfo[] netinfo = connMgr.getAllNetworkInfo();
				if (netinfo == null) {
					return null;
				}
				// The first connected entry wins. If none is connected, the null or disconnected
				// active info is returned unchanged.
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i] != null && netinfo[i].isConnected()) {
						info = netinfo[i];
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null context, yields null.
			info = null;
		}
        return info;
    }

	/**
	 * 参考 getActiveNetworkInfo
	 * 该方法用于判断是否可以联网
	 *
	 * @param context 必须不为空
	 * @return 可能为状态值未知
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null){
			// Checked again because getActiveNetworkInfo can return a disconnected active network
			// when no other network is connected.
			return info.isConnected();
		}
		return false;
	}
}
