/*
 * Stores the task's file size and getBpSupport value under its unique id in the task database.
 * Both are read when run executes. A -2 result calls the manager's scheduleDatabaseError.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class UpdateSizeRunnable implements Runnable {
    final TaskManager owner;
    final TaskInfo task;

    UpdateSizeRunnable(TaskManager o, TaskInfo info) {
        owner = o;
        task = info;
    }

    @Override
    public final void run() {
        if (owner.taskDatabase.updateFileSizeAndBpSupport
                (task.getUniqueId(), task.getFileSize()
                        , task.getBpSupport()) == -2) {
            owner.scheduleDatabaseError();
        }
    }
}
