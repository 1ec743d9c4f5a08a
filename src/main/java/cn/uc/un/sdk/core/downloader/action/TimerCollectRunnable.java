/*
 * Runs once per tick from TimerHandler. It reads the static activeProviders list by index and
 * hands even an empty result to the task manager's saveSegmentProgress.
 */
package cn.uc.un.sdk.core.downloader.action;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers segments from every provider, skipping null lists, for one saveSegmentProgress call.
 */
final class TimerCollectRunnable implements Runnable {
    public final void run() {
        List segments = new ArrayList();
        for (int i = 0; i < RppdTaskTimer.activeProviders.size(); ++i) {
            List aList = ((TaskListProvider) RppdTaskTimer.activeProviders
                    .get(i)).getSegmentsToSave();
            if (aList != null) {
                segments.addAll(aList);
            }

        }
        TaskManager.getInstance().saveSegmentProgress(segments);
    }
}
