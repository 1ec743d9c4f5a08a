/*
 * Second half of a completed task's update, which TaskUpdateTask schedules 250 ms later. It calls
 * onTaskChanged on the task's own listeners, then on the global listeners, and walks the group
 * lists. It then sends group-change notifications for the task's source type and, for non-local
 * tasks, for group 0. It does not check whether the manager is connected.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 延迟任务更新 Runnable。
 *
 * 在完成状态延迟 250ms 后执行通知。
 */
final class DelayedTaskUpdate implements Runnable {

    final TaskUpdateTask owner;
    /**
     * This is the manager's stored instance after copyFrom, not the update object that the owner
     * received.
     */
    final TaskInfo task;

    DelayedTaskUpdate(TaskUpdateTask owner, TaskInfo task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        // 通知监听器
        TaskUpdateTask.notifyListeners((List<Object>) this.owner.host.manager.mTaskListeners.get(this.task.getUniqueId()), this.task);
        TaskUpdateTask.notifyListeners(this.owner.host.manager.mGlobalListeners, this.task);

        // 遍历任务组监听器
        List<Object> groupListeners = (List<Object>) this.owner.host.manager.mTaskGroups.get(this.task.getSourceType());
        TaskUpdateTask.walkReverse(groupListeners);
        if (!this.task.isLocalSource()) {
            groupListeners = (List<Object>) this.owner.host.manager.mTaskGroups.get(0);
            TaskUpdateTask.walkReverse(groupListeners);
        }

        // 通知任务组变更
        TaskInfoManager.notifyGroupChanged(this.owner.host.manager, this.task.getSourceType());
        if (!this.task.isLocalSource()) {
            TaskInfoManager.notifyGroupChanged(this.owner.host.manager, 0);
        }
    }
}
