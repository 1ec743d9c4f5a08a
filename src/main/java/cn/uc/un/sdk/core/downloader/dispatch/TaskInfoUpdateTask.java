/*
 * Copies fresh data from the passed TaskInfo into the instance the manager already holds under the
 * same unique id, so existing references see the new values. It then walks the per-task listener
 * list and the global listener list from last to first. Nothing happens when the manager holds no
 * task with that id, and the connection state is not checked.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 任务信息更新 Runnable。
 *
 * 将新的任务信息同步到已有实例，并遍历监听器列表。
 */
final class TaskInfoUpdateTask implements Runnable {

    final TaskInfo task;
    final TaskCallbackBridge host;

    TaskInfoUpdateTask(TaskCallbackBridge host, TaskInfo task) {
        this.host = host;
        this.task = task;
    }

    @Override
    public final void run() {
        // 从 TaskInfoManager 获取现有任务并同步信息
        TaskInfo existing = this.host.manager.getTask(this.task.getUniqueId());
        if (existing != null) {
            existing.copyFrom(this.task);

            // 反向遍历单个任务监听器（只取出元素，不做回调）
            List<Object> taskListeners = (List<Object>) this.host.manager.mTaskListeners.get(existing.getUniqueId());
            if (taskListeners != null) {
                int j = taskListeners.size() - 1;
                while (j >= 0) {
                    taskListeners.get(j);
                    j--;
                }
            }

            // 反向遍历全局监听器列表（只取出元素，不做回调）
            int i = this.host.manager.mGlobalListeners.size() - 1;
            while (i >= 0) {
                this.host.manager.mGlobalListeners.get(i);
                i--;
            }
        }
    }
}
