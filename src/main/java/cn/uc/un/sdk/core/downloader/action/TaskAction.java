package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

/**
 * Deferred scheduler action. The flag and state are captured when it is built and compared when it
 * runs.
 */
final class TaskAction implements Runnable {
    final DownloadManager owner;
    final int action;
    final TaskInfo task;
    final boolean wasRunning;
    final int state;

    TaskAction(DownloadManager parent, int action, TaskInfo task,
            boolean wasRunning, int state) {
        this.owner = parent;
        this.action = action;
        this.task = task;
        this.wasRunning = wasRunning;
        this.state = state;
    }

    @Override
    public final void run() {
        // Action 3 hands the task to handleTaskState. Action 2 updates the stored state if the
        // flag changed since capture, otherwise resumes. Other actions do nothing.
        switch (action) {
            case 3:
                owner.handleTaskState(task);
                break;
            case 2:
                if (task.isDirectSource() != wasRunning) {
                    owner.updateTaskState(task.getUniqueId(), state);
                } else {
                    owner.resumeTask(task);
                }
                break;
            default:
                break;
        }
    }
}
