/*
 * Main-looper handler that drives RppdTaskTimer's one-second tick through message 0.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.un.sdk.common.AppApplication;

final class TimerHandler extends Handler {
    TimerHandler(Looper looper) {
        super(looper);
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // Advancing the stored absolute time by 1000 ms, rather than timing from now,
                // keeps ticks on a fixed schedule without drift.
                RppdTaskTimer.nextTick += 1000;
                AppApplication.runDelay(new TimerCollectRunnable());
                removeMessages(0);
                sendEmptyMessageAtTime(0, RppdTaskTimer.nextTick);
        }
    }
}
