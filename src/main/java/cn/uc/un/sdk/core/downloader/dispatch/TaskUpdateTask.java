package cn.uc.un.sdk.core.downloader.dispatch;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.listener.TaskListener;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.util.List;

/**
 * 任务更新 Runnable。
 *
 * 负责将更新后的任务信息同步到 TaskInfoManager，并分发到通知回调。
 */
final class TaskUpdateTask implements Runnable {

    final TaskInfo task;
    final TaskCallbackBridge host;

    /** 构造时接收 TaskInfo 引用 */
    TaskUpdateTask(TaskCallbackBridge host, TaskInfo task) {
        this.host = host;
        this.task = task;
    }

    /** 对列表执行反向遍历（只取出元素，不做回调） */
    static void walkReverse(List<Object> list) {
        if (list != null) {
            int i = list.size() - 1;
            while (i >= 0) {
                list.get(i);

                i--;
            }
        }
    }

    /**
     * 遍历监听器列表并通知单个任务的更新。
     */
    static void notifyListeners(List<Object> listeners, TaskInfo task) {
        // A null list means there are no listeners. Listeners are called from last to first, and
        // every entry must be a TaskListener or the cast throws ClassCastException.
        if (listeners != null) {
            int i = listeners.size() - 1;
            while (i >= 0) {
                Object item = listeners.get(i);
                ((TaskListener) item).onTaskChanged(task);

                i--;
            }
        }
    }

    @Override
    public final void run() {
        // 从 TaskInfoManager 获取现有任务并同步信息
        TaskInfo existing = this.host.manager.getTask(this.task.getUniqueId());
        // Updates for an id the manager does not know are dropped. A known instance is updated in
        // place, so code that holds a reference to it sees the new data.
        if (existing != null) {
            // 复制更新后的信息到已有实例
            existing.copyFrom(this.task);

            // 完成状态延迟 250ms 通知
            if (existing.isCompletedState()) {
                // A completed task is reported 250 ms later through DelayedTaskUpdate. The
                // group-change notifications for a completion are sent only there, never on this
                // path.
                AppApplication.runDelay(new DelayedTaskUpdate(this, existing), 250L);
            } else {
                // 通知单个任务监听器
                TaskUpdateTask.notifyListeners((List<Object>) this.host.manager.mTaskListeners.get(existing.getUniqueId()), existing);
                // Listeners for this task are called first, then every entry in mGlobalListeners.
                TaskUpdateTask.notifyListeners(this.host.manager.mGlobalListeners, existing);

                // Group lists are visited only for failed tasks. Group 0 is also visited when
                // the task is not from a local source.
                if (existing.isFailedState()) {
                    List<Object> groupListeners = (List<Object>) this.host.manager.mTaskGroups.get(existing.getSourceType());
                    TaskUpdateTask.walkReverse(groupListeners);
                    if (!existing.isLocalSource()) {
                        groupListeners = (List<Object>) this.host.manager.mTaskGroups.get(0);
                        TaskUpdateTask.walkReverse(groupListeners);
                    }
                }
            }
        }
    }
}
