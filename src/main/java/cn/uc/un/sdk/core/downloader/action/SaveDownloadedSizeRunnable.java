/*
 * Queued by TaskManager.updateTaskSize only when the downloaded size has changed; on the serial
 * executor it writes that size to the task's row. The DAO result is not checked, so a failed write
 * raises no database error.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

/**
 * Runnable that saves the downloaded size of a task.
 */
final class SaveDownloadedSizeRunnable implements Runnable {
    final TaskInfo task;
    final TaskManager owner;

    SaveDownloadedSizeRunnable(TaskManager owner, TaskInfo info) {
        this.owner = owner;
        this.task = info;
    }

    @Override
    public final void run() {
        // Persists the downloaded size under the task's unique id. The size is read when run
        // executes, not when the runnable is built.
        owner.taskDatabase.updateDownloadSize(task.getUniqueId(), task.getDownloadedSize());
    }
}
