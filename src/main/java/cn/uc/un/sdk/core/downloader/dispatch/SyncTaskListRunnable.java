/*
 * Applies a task list from TaskCallbackBridge.onTasksUpdate to TaskInfoManager. Once a task map
 * exists, paused tasks go back through the bridge's onTaskChanged, and other tasks update the
 * matching existing entries in place. Before that, the list becomes the map itself, which makes
 * isConnected true, and the operations queued while waiting are replayed.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import cn.uc.un.sdk.core.common.queue.LongSparseArray;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.info.TaskRecord;

import java.util.List;

final class SyncTaskListRunnable implements Runnable {

    final TaskCallbackBridge owner;
    final List tasks;

    SyncTaskListRunnable(TaskCallbackBridge callbackBridge, List list) {
        owner = callbackBridge;
        tasks = list;
    }

    @Override
    public final void run() {
        // A null list changes nothing, not even the connected state.
        if (tasks != null) {
            if (owner.manager.isConnected()) {
                for (int i = tasks.size() - 1; i >= 0; i--) {
                    TaskInfo taskInfo = (TaskInfo) tasks.get(i);
                    // Paused tasks go through the bridge's onTaskChanged path and are not copied.
                    if (taskInfo.isPausedState()) {
                        owner.onTaskChanged(taskInfo);
                    } else {
                        TaskInfo existsTask = owner.manager.getTask(taskInfo.getUniqueId());
                        // A task the manager does not already hold is dropped here; only the first
                        // list adds entries.
                        if (existsTask != null) {
                            existsTask.copyFrom(taskInfo);
                        }
                    }
                }
            } else {
                LongSparseArray taskMap = new LongSparseArray(tasks.size());
                for (int i = tasks.size() - 1; i >= 0; i--) {
                    TaskInfo task = (TaskInfo) tasks.get(i);
                    taskMap.put(task.getUniqueId(), task);
                }
                // From here on, getTask and queryTasks see the new map, including the queryTasks
                // call below.
                owner.manager.mTaskMap = taskMap;
                if (owner.manager.mPendingOperations != null) {
                    for (int i = 0; i < owner.manager.mPendingOperations.size(); i++) {
                        TaskRecord taskRecord = (TaskRecord) owner.manager.mPendingOperations.get(i);
                        // Records are replayed in the order they were queued; the list is then
                        // nulled, so a later list cannot replay them again.
                        owner.manager.postCallback(taskRecord.index, taskRecord.mode, taskRecord.executor);
                    }
                    owner.manager.mPendingOperations.clear();
                    owner.manager.mPendingOperations = null;
                    for (int i1 = owner.manager.mPendingTypes.size() - 1; i1 >= 0; i1--) {
                        int key = owner.manager.mPendingTypes.keyAt(i1);
                        List taskRecords = (List) owner.manager.mPendingTypes.get(key);
                        if (taskRecords != null) {
                            List tasks = owner.manager.queryTasks(key, 2);
                            for (int i2 = taskRecords.size() - 1; i2 >= 0; i2--) {
                                taskRecords.get(i2);
                                tasks.size();
                            }
                        }
                    }
                }
            }
        }
    }
}
