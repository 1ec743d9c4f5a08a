/*
 * Records newly added tasks in the manager's task map, then signals the group of one
 * representative task, plus group 0 when that task is not a local source. The representative is
 * the first added task, or the first rejected task when nothing was added. When both lists are
 * empty nothing happens. Rejected tasks only choose the group and are never stored. All work is
 * skipped while the manager is not connected.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 任务组变更通知 Runnable。
 *
 * 将第一组任务写入任务表，并通知首个任务所属的任务组及全局组。
 */
final class BatchNotifyTask implements Runnable {

    /**
     * Serves only as a fallback source for the group type; its tasks never enter mTaskMap.
     */
    final List<TaskInfo> rejectedTasks;
    final List<TaskInfo> addedTasks;
    final TaskCallbackBridge host;

    BatchNotifyTask(TaskCallbackBridge host, List<TaskInfo> addedTasks, List<TaskInfo> rejectedTasks) {
        this.host = host;
        this.addedTasks = addedTasks;
        this.rejectedTasks = rejectedTasks;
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
            // 获取用于通知的组类型
            TaskInfo latest = null;
            // Example: if addedTasks is empty and rejectedTasks holds a task of source type 2,
            // nothing is put in the map, but group 2 is still notified.
            if (!this.addedTasks.isEmpty()) {
                latest = this.addedTasks.get(0);
            } else if (!this.rejectedTasks.isEmpty()) {
                latest = this.rejectedTasks.get(0);
            }

            if (latest != null) {
                // 写入任务表
                int i = this.addedTasks.size() - 1;
                while (i >= 0) {
                    TaskInfo t = this.addedTasks.get(i);
                    // Entries are keyed by unique id, so an entry already stored under the same id
                    // is replaced by this object.
                    this.host.manager.mTaskMap.put(t.getUniqueId(), t);
                    i--;
                }

                // Only the representative's source type is used, so added tasks of other types in
                // the same batch do not trigger their own group's notification.
                int groupType = latest.getSourceType();

                // 处理指定任务组
                List<Object> remoteList = (List<Object>) this.host.manager.mTaskGroups.get(groupType);
                this.walkReverse(remoteList);
                TaskInfoManager.notifyGroupChanged(this.host.manager, groupType);

                // 处理全局任务组（groupType=0，非本地源任务时通知）
                if (!latest.isLocalSource()) {
                    remoteList = (List<Object>) this.host.manager.mTaskGroups.get(0);
                    this.walkReverse(remoteList);
                    TaskInfoManager.notifyGroupChanged(this.host.manager, 0);
                }
            }
        }
    }
}
