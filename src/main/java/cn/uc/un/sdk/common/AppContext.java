/*
 * Static fields through which the portal activity, the download list and helper classes share the
 * current screens and SDK state.
 */
package cn.uc.un.sdk.common;

import android.content.Context;

import cn.uc.un.sdk.common.http.sdk.protocol.ClientEx;

/**
 * Global state of the portal. CoreActivity fills it in onCreate and closeActivity clears it.
 */
public class AppContext {

    /** The screen shown now (the portal or the download list). */
    public static Context currentContext;

    /** The portal activity. */
    public static Context parentContext;

    /**
     * AppApplication caches the first value seen here, so clearing this field later does not reach
     * that cache.
     */
    public static Context applicationContext;

    /** The page the web view loaded last; reopened when the portal comes back. */
    public static String lastWebUrl;

    public static boolean isSDKInit;

    public static ClientEx ex;
}
