/*
 * Applies a progress update to the task instance the manager already holds and reports it to
 * progress listeners. The incoming TaskInfo only carries the data: its values are copied into the
 * stored instance, and listeners receive that stored instance. Per-task listeners for the unique
 * id are called first, then the global list, each from the last index to the first. An update for
 * an id the manager does not hold is dropped.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import cn.uc.un.sdk.core.downloader.listener.TaskListener;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 进度更新 Runnable。
 *
 * 执行以下操作:
 * 1. 通过 TaskInfoManager 获取内存中现有的 TaskInfo 引用
 * 2. 记录旧进度比例并同步数据
 * 3. 通知对应的单任务监听器和全局监听器列表
 */
final class ProgressUpdateTask implements Runnable {

    final TaskInfo task;
    final TaskCallbackBridge host;

    ProgressUpdateTask(TaskCallbackBridge host, TaskInfo task) {
        this.host = host;
        this.task = task;
    }

    @Override
    public final void run() {
        // 从 TaskInfoManager 获取现有任务并更新
        TaskInfo existing = this.host.manager.getTask(this.task.getUniqueId());
        if (existing != null) {
            // 保存旧进度比例用于传递
            float oldRatio = existing.getProgressRatio();
            this.task.getProgressRatio();

            // 同步数据
            existing.copyFrom(this.task);

            // 通知单个任务监听器
            List<Object> listeners = (List<Object>) this.host.manager.mTaskListeners.get(existing.getUniqueId());
            if (listeners != null) {
                int j = listeners.size() - 1;
                while (j >= 0) {
                    TaskListener listener = (TaskListener) listeners.get(j);
                    listener.onTaskProgress(existing, oldRatio);
                    j--;
                }
            }

            // 通知全局监听器列表
            int i = this.host.manager.mGlobalListeners.size() - 1;
            while (i >= 0) {
                TaskListener listener = (TaskListener) this.host.manager.mGlobalListeners.get(i);
                listener.onTaskProgress(existing, oldRatio);
                i--;
            }
        }
    }
}
