package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

/**
 * Delayed recheck for a task whose createTask result was 2. It compares the task's direct-source
 * flag with the value seen before creation.
 */
final class TaskStateCheck implements Runnable {
    final TaskClassifier parent;
    final TaskInfo task;
    final boolean wasDirectSource;
    final int sourceType;

    TaskStateCheck(TaskClassifier parent, TaskInfo task, boolean wasDirectSource, int sourceType) {
        this.parent = parent;
        this.task = task;
        this.wasDirectSource = wasDirectSource;
        this.sourceType = sourceType;
    }

    @Override
    public final void run() {
        // Flag unchanged: resume. Flag newly set: stop the task if active and resume only if
        // saving the source type succeeds. Flag cleared: do nothing.
        if (task.isDirectSource() == wasDirectSource) {
            parent.manager.resumeTask(task);
        } else if (task.isDirectSource()) {
            if (task.isActive()) {
                parent.manager.stopTask(task);
            }
            if (parent.manager.taskManager.saveSourceType(task, sourceType)) {
                parent.manager.resumeTask(task);
            }
        }
    }
}
