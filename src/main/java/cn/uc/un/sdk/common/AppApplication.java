/*
 * Caches the application context taken from AppContext and posts work to the main looper through a
 * new Handler on each call.
 */
package cn.uc.un.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Application-wide helpers: the application context and posting to the main thread.
 */
public class AppApplication {

    private static Context applicationContext;

    /**
     * The first application context seen in AppContext.applicationContext. It is kept, since
     * closeActivity clears that field while the download service still runs.
     */
    public static Context getApplicationContext() {
        // Only the first non-null value is kept; while AppContext.applicationContext is still
        // null, each call reads it again and may return null.
        if (applicationContext == null) {
            applicationContext = AppContext.applicationContext;
        }
        return applicationContext;
    }

    public static void runDelay(Runnable runnable) {
        runDelay(runnable, 0L);
    }

    /**
     * Runs the runnable on the main thread after the given milliseconds.
     */
    public static void runDelay(Runnable runnable, long delayMillis) {
        // Even a delay of 0 runs later, after the current main-thread work, never inline.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
