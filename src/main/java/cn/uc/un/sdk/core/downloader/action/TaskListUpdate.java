/*
 * Deferred job that passes the captured task and path lists to the task manager's restoreRecords
 * when run.
 */
package cn.uc.un.sdk.core.downloader.action;

import java.util.List;

final class TaskListUpdate implements Runnable {
    final DownloadManager owner;
    final List tasks;
    final List paths;

    TaskListUpdate(DownloadManager parent, List tasks, List paths) {
        this.owner = parent;
        this.tasks = tasks;
        this.paths = paths;
    }

    public final void run() {
        owner.taskManager.restoreRecords(tasks, paths);
    }
}
