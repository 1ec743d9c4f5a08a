/*
 * Writes state 3 and error code -1 for the task's unique id into the manager's task database. A
 * return of -2 makes it call scheduleDatabaseError.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class PauseTaskRunnable implements Runnable {
    
    final TaskManager owner;
    final TaskInfo task;

    PauseTaskRunnable(TaskManager o, TaskInfo info) {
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
