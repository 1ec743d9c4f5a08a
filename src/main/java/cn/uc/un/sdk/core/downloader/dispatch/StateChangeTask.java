/*
 * Handles a state change for one task while the manager is connected. For state codes 3 and 5, the
 * task object itself is put in mTaskMap under its unique id; other codes leave the map unchanged.
 * It then walks the group list for the task's source type, and group 0's list for non-local tasks.
 * Group-change notifications use the same group choice but are skipped when the task is in a
 * completed state.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 任务状态变更 Runnable。
 *
 * 执行以下操作:
 * 1. 状态为 3 或 5 时将任务写入任务表
 * 2. 遍历任务所属组及全局组（组 0）的监听器列表
 * 3. 非完成状态时通知任务组变更
 */
final class StateChangeTask implements Runnable {

    /**
     * The caller's state code decides only whether the map is written. The group notifications
     * depend on the task's own isCompletedState instead.
     */
    final int          state;
    final TaskInfo     task;
    final TaskCallbackBridge host;

    StateChangeTask(TaskCallbackBridge host, int state, TaskInfo task) {
        this.host = host;
        this.state = state;
        this.task = task;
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
            // 更新任务表
            switch (this.state) {
                case 3:
                case 5: {
                    // The passed object is stored as it is rather than copied into an existing
                    // entry, so an earlier instance with the same id is replaced.
                    this.host.manager.mTaskMap.put(this.task.getUniqueId(), this.task);
                    break;
                }
            }

            // 遍历任务组监听器
            List<Object> listener = (List<Object>) this.host.manager.mTaskGroups.get(this.task.getSourceType());
            this.walkReverse(listener);
            if (!this.task.isLocalSource()) {
                listener = (List<Object>) this.host.manager.mTaskGroups.get(0);
                this.walkReverse(listener);
            }

            // 通知任务组变更
            if (!this.task.isCompletedState()) {
                TaskInfoManager.notifyGroupChanged(this.host.manager, this.task.getSourceType());

                if (!this.task.isLocalSource()) {
                    TaskInfoManager.notifyGroupChanged(this.host.manager, 0);
                }
            }
        }
    }
}
