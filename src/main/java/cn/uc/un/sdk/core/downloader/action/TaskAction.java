package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

/**
 * Deferred scheduler action. The flag and source type are captured when it is built and compared
 * when it runs.
 */
final class TaskAction implements Runnable {
    final DownloadManager owner;
    final int action;
    final TaskInfo task;
    final boolean wasDirectSource;
    final int sourceType;

    TaskAction(DownloadManager parent, int action, TaskInfo task,
            boolean wasDirectSource, int sourceType) {
        this.owner = parent;
        this.action = action;
        this.task = task;
        this.wasDirectSource = wasDirectSource;
        this.sourceType = sourceType;
    }

    @Override
    public final void run() {
        // Action 3 hands the task to handleTaskState. Action 2 updates the stored source type if the
        // flag changed since capture, otherwise resumes. Other actions do nothing.
        switch (action) {
            case 3:
                owner.handleTaskState(task);
                break;
            case 2:
                if (task.isDirectSource() != wasDirectSource) {
                    owner.updateSourceType(task.getUniqueId(), sourceType);
                } else {
                    owner.resumeTask(task);
                }
                break;
            default:
                break;
        }
    }
}
