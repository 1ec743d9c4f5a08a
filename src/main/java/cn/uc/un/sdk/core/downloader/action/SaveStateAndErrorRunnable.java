/*
 * Queued by TaskManager.failTask after the failure event has been posted. It writes the task's
 * state and error code to the task's row, and a -2 result from the DAO schedules the manager's
 * database-error report.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

/**
 * Writes the task's state and error code as they are when this runs, not as they were when queued.
 */
final class SaveStateAndErrorRunnable implements Runnable {
    
    final TaskManager owner;
    final TaskInfo task;

    SaveStateAndErrorRunnable(TaskManager o, TaskInfo info) {
        owner = o;
        task = info;
    }

    @Override
    public final void run() {
        if (owner.taskDatabase.updateStateAndErrCode
                (task.getUniqueId(), task.getState(), task.getErrCode())
                    == -2) {
            owner.scheduleDatabaseError();
        }
    }
}
