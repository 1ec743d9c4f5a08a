package cn.uc.un.sdk.core.downloader.action;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers tasks from every provider, skipping null lists, and makes one removeTasks call.
 */
final class TimerCollectRunnable implements Runnable {
    public final void run() {
        List tasks = new ArrayList();
        for (int i = 0; i < RppdTaskTimer.activeProviders.size(); ++i) {
            List aList = ((TaskListProvider) RppdTaskTimer.activeProviders
                    .get(i)).getTasks();
            if (aList != null) {
                tasks.addAll(aList);
            }

        }
        TaskManager.getInstance().removeTasks(tasks);
    }
}
