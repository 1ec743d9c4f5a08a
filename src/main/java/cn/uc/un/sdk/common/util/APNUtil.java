/*
 * Two network checks: one delegated to NetworkUtils, one reading the active network from
 * ConnectivityManager.
 */
package cn.uc.un.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.uc.un.sdk.core.common.util.NetworkUtils;

public class APNUtil {

    /**
     * Whether any network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    /**
     * Whether the active network is connected; other connected networks do not count.
     */
    public static boolean isActiveNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both end in false.
        NetworkInfo info = connMgr == null ? null : connMgr.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
