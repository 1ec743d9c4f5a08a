/*
 * Starts one recurring error-log upload cycle: the first schedule() posts an UploadTask after
 * three minutes, and later calls return until UploadThread clears scheduled.
 */
package cn.uc.un.sdk.core.schedule;

import android.os.Handler;

public class LogUploadScheduler {

    static final String TAG = LogUploadScheduler.class.getSimpleName();

    static volatile boolean scheduled = false;

    static int DELAY_MILLIS = 3 * 60 * 1000; //3分钟

    static Handler HANDLER = new Handler();

    public static void schedule() {

        // The check and set share the class lock so concurrent callers post only one task.
        synchronized (LogUploadScheduler.class) {
            if (scheduled) {
                return;
            }
            scheduled = true;
        }
        UploadTask task = new UploadTask();
        HANDLER.postDelayed(task, DELAY_MILLIS);
    }

}
