/*
 * Marks the task with state 3 and error code -1 in the task database, keyed by its unique id. If
 * the update returns -2, scheduleDatabaseError is called on the manager.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class StopTaskRunnable implements Runnable {
    final TaskManager owner;
    final TaskInfo task;

    StopTaskRunnable(TaskManager o, TaskInfo info) {
        owner = o;
        task = info;
    }

    @Override
    public final void run() {
        if (owner.taskDatabase.updateStateAndErrCode
                (task.getUniqueId(), 3, -1)
                    == -2) {
            owner.scheduleDatabaseError();
        }
    }
}
