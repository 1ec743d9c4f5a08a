/*
 * Removes a batch of deleted tasks from the manager's task map, then notifies source-type groups
 * 3, 2, 1 and 0 in that order. run does nothing unless the manager reports it is connected and the
 * list is non-empty. For each group, dispatchState first calls TaskInfoManager.notifyGroupChanged
 * and then builds the subset of deleted tasks that belong to that group. Group 0 does not match on
 * source type; it takes every task that is not a local source.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量删除 Runnable。
 *
 * 从任务表中移除已删除的任务，并依次通知各任务组。
 */
final class BatchDeleteTask implements Runnable {

    /**
     * Both loops read this list from the end backwards, so the filtered list holds matching tasks
     * in reverse order.
     */
    final List<TaskInfo> tasks;
    final int state;
    final TaskCallbackBridge host;

    BatchDeleteTask(TaskCallbackBridge host, List<TaskInfo> tasks, int state) {
        this.host = host;
        this.tasks = tasks;
        this.state = state;
    }

    /** 通知指定任务组，并筛选出属于该组的已删除任务 */
    private void dispatchState(int type) {
        TaskInfoManager.notifyGroupChanged(this.host.manager, type);

        // A null entry means no list is registered for this type; the group-change notification
        // above has already been sent either way.
        List<Object> listener = (List<Object>) this.host.manager.mTaskGroups.get(type);
        if (listener != null) {
            // 过滤匹配类型的任务（组 0 收集所有非本地源任务）
            List<TaskInfo> filtered = new ArrayList<TaskInfo>();

            int i = this.tasks.size() - 1;
            while (i >= 0) {
                TaskInfo t = this.tasks.get(i);

                // Example: a non-local task of source type 3 is picked up for both group 3 and
                // group 0, while a local one of type 3 is picked up only for group 3.
                if (type == 0) {
                    if (!t.isLocalSource()) {
                        filtered.add(t);
                    }
                } else if (t.getSourceType() == type) {
                    filtered.add(t);
                }

                i--;
            }

            // 反向遍历监听器列表（只取出元素，不做回调）
            if (!filtered.isEmpty()) {
                int j = listener.size() - 1;
                while (j >= 0) {
                    listener.get(j);

                    j--;
                }
            }
        }
    }

    @Override
    public final void run() {
        if (this.host.manager.isConnected() && !this.tasks.isEmpty()) {
            // 从任务表中移除
            int i = this.tasks.size() - 1;
            while (i >= 0) {
                TaskInfo t = this.tasks.get(i);
                // Removal finishes before any group is notified, so mTaskMap no longer holds these
                // ids when the notifications go out.
                this.host.manager.mTaskMap.remove(t.getUniqueId());
                i--;
            }

            // 处理每个源类型组（3/2/1/0）
            this.dispatchState(3);
            this.dispatchState(2);
            this.dispatchState(1);
            this.dispatchState(0);
        }
    }
}
