/*
 * Deferred job that passes the file's current length and 0 to updateTaskSize, then sets the task
 * to state 4, so the size is updated before the state change.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.io.File;

final class TaskSizeUpdate implements Runnable {
    final DownloadManager owner;
    final TaskInfo task;
    final File file;

    TaskSizeUpdate(DownloadManager manager, TaskInfo task, File file) {
        this.owner = manager;
        this.task = task;
        this.file = file;
    }

    @Override
    public final void run() {
        owner.taskManager.updateTaskSize(task, file.length(), 0L);
        owner.taskManager.changeTaskState(task, 4);
    }
}
