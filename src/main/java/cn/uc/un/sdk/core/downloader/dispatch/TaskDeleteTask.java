/*
 * Single-task counterpart of the batch delete. While the manager is connected, it removes the
 * task's unique id from mTaskMap, then walks the group list for its source type and, for non-local
 * tasks, group 0's list. Group-change notifications for those groups are sent only when the task
 * is not completed. The batch delete, by contrast, notifies its groups without that check.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 任务删除 Runnable。
 *
 * 执行以下操作:
 * 1. 从任务表移除已删除任务
 * 2. 遍历任务所属组及全局组（组 0）的监听器列表
 * 3. 非完成状态时通知任务组变更
 */
final class TaskDeleteTask implements Runnable {

    final TaskInfo     task;
    final int          state;
    final TaskCallbackBridge host;

    TaskDeleteTask(TaskCallbackBridge host, TaskInfo task, int state) {
        this.host = host;
        this.task = task;
        this.state = state;
    }

    /** 对列表执行反向遍历（只取出元素，不做回调） */
    private void walkReverse(List<Object> list) {
        if (list != null) {
            int i = list.size() - 1;
            while (i >= 0) {
                list.get(i);

                i--;
            }
        }
    }

    @Override
    public final void run() {
        if (this.host.manager.isConnected()) {
            // 从任务表中移除
            this.host.manager.mTaskMap.remove(this.task.getUniqueId());

            // 遍历任务组监听器
            List<Object> listener = (List<Object>) this.host.manager.mTaskGroups.get(this.task.getSourceType());
            this.walkReverse(listener);
            if (!this.task.isLocalSource()) {
                listener = (List<Object>) this.host.manager.mTaskGroups.get(0);
                this.walkReverse(listener);
            }

            // 通知任务组变更
            if (!this.task.isCompletedState()) {
                // Example: a non-local task of source type 2 that is not completed notifies group
                // 2 and then group 0, while a local one notifies group 2 only.
                TaskInfoManager.notifyGroupChanged(this.host.manager, this.task.getSourceType());

                if (!this.task.isLocalSource()) {
                    TaskInfoManager.notifyGroupChanged(this.host.manager, 0);
                }
            }
        }
    }
}
