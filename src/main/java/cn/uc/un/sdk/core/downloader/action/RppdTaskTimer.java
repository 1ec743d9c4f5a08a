/*
 * Static once-per-second tick that drives periodic saving of segment progress while any
 * TaskListProvider is registered. The first register starts the main-looper TimerHandler and posts
 * dispatch event 4. Each tick then collects segments from activeProviders. nextTick also serves as
 * the running flag, with zero meaning stopped.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class RppdTaskTimer extends Timer {

	private static final String TAG = RppdTaskTimer.class.getSimpleName();

	private static final Handler tickHandler = new TimerHandler(
			Looper.getMainLooper());

	static long nextTick = 0L;

	static final List activeProviders = new ArrayList();

	public static void register(TaskListProvider provider) {
		// There is no duplicate check, so registering the same provider twice lists it twice.
		activeProviders.add(provider);
		// nextTick is zero only when no tick is pending, so only the first registration starts the
		// timer; later ones just join the list.
		if (nextTick == 0L) {
			nextTick = SystemClock.uptimeMillis() + 1000;
			EventDispatcher.getInstance().postEventDispatch(4);
			tickHandler.sendEmptyMessageAtTime(0, nextTick);
		}
	}

	public static void unregister(TaskListProvider provider) {
		if (!activeProviders.isEmpty()) {
			activeProviders.remove(provider);
		}
		// When the last provider leaves, ticks stop and the DownloadIoThread pools are trimmed 30 seconds
		// later.
		if (activeProviders.isEmpty() && nextTick > 0L) {
			tickHandler.removeMessages(0);
			nextTick = 0L;
			DownloadIoThread dio = DownloadIoThread.getInstance();
			if (dio != null) {
				Log.d(TAG, "cleanup the DIoThread now");
				dio.cleanupLater(tickHandler);
			}
			EventDispatcher.getInstance().postEventDispatch(5);
			Log.d(TAG, "the RPPDTaskTimer is canceled");
		}
	}
}
