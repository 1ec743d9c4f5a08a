package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers each task with the task manager and sorts the tasks by the result code, so one batch
 * produces at most one list-pair event.
 */
final class TaskClassifier implements Runnable {
    final DownloadManager manager;
    final List tasks;

    TaskClassifier(DownloadManager owner, List list) {
        manager = owner;
        tasks = list;
    }

    public final void run() {
        List added = new ArrayList();
        List rejected = new ArrayList();
        for (int i = 0; i < tasks.size(); ++i) {
            TaskInfo task = (TaskInfo) tasks.get(i);
            // Read before createTask so the flag and the source type can later be compared with
            // the values createTask leaves behind.
            boolean wasDirectSource = task.isDirectSource();
            int sourceType = task.getSourceType();
            int result = manager.taskManager.createTask(task);
            // Result 1 lists the task as rejected. Result 2 defers a recheck. Result 3 lists it as
            // added and schedules its status. Any other result is ignored.
            switch (result) {
                case 1:
                    rejected.add(task);
                    break;
                case 2:
                    if (task.isDirectSource() && !wasDirectSource) {
                        added.add(task);
                    }
                    AppApplication.runDelay(new TaskStateCheck(
                        this, task, wasDirectSource, sourceType));
                    break;
                case 3:
                    added.add(task);
                    manager.scheduleTaskStatus(task, result, wasDirectSource, sourceType);
                    break;
                default:
                    break;
            }
        }
        // Nothing is posted when no task was added, even if some were rejected.
        if (!added.isEmpty()) {
            manager.dispatcher.postTaskListPair(added, rejected);
        }
    }
}
