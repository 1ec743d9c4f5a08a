/*
 * Stores the task's file size and downloaded size under its unique id in the task database. Both
 * values are read when run executes, not at construction. A return of -2 calls
 * scheduleDatabaseError.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class UpdateProgressRunnable implements Runnable {
    
    final TaskManager owner;
    final TaskInfo task;

    UpdateProgressRunnable(TaskManager manager, TaskInfo info) {
        owner = manager;
        task = info;
    }

    @Override
    public final void run() {
        if (owner.taskDatabase.updateFileAndDownloadSize
                (task.getUniqueId(), task.getFileSize(), task.getDownloadedSize())
                    == -2) {
            owner.scheduleDatabaseError();
        }
    }
}
