/*
 * Runnable that, when run, fetches the full task list from the download manager's task manager and
 * hands it to the dispatcher as a single task-list post.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * Posts all the tasks in the database to the dispatcher.
 */
final class PostTaskListRunnable implements Runnable {
    final DownloadManager manager;

    PostTaskListRunnable(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Posts the whole task list as one event, and no task is restarted here.
        List<TaskInfo> tasks = manager.taskManager.getAllTasks();

        manager.dispatcher.postTaskList(tasks);
    }
}
