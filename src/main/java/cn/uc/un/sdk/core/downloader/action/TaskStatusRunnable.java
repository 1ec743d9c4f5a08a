/*
 * Creates a task through the owning DownloadManager's task manager, reports the outcome to
 * listeners through its dispatcher, then queues a TaskAction that carries that outcome.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class TaskStatusRunnable implements Runnable {
    final TaskInfo task;
    final int status;

    TaskStatusRunnable(DownloadManager downloadManager, TaskInfo task, int status) {
        this.outer = downloadManager;
        this.task = task;
        this.status = status;
    }

    final DownloadManager outer;

    @Override
    public final void run() {
        // Both values are read before createTask runs, and TaskAction receives these earlier
        // values.
        boolean direct = task.isDirectSource();
        int sourceType = task.getSourceType();
        int scheduledResult = outer.taskManager.createTask(task);
        // Any result other than 3 is posted as the event itself; on 3, the status given at
        // construction is posted instead.
        if (scheduledResult != 3) {
            outer.dispatcher.postTaskWithEvent(task, scheduledResult);
        } else {
            outer.dispatcher.postTaskWithEvent(task, status);
        }
        AppApplication.runDelay(new TaskAction(outer, scheduledResult, task,
                direct, sourceType));
    }
}
