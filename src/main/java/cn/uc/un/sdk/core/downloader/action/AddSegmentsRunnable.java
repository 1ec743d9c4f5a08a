/*
 * Persists one task's segment list and mirrors it in the task manager's segmentTasks map, keyed by
 * the task id. A failed write leaves the map untouched and calls scheduleDatabaseError instead. An
 * empty list takes the batch path, since only a size of exactly one uses insert.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskSegInfo;

import java.util.List;

/**
 * Stores the segments with a single insert for one segment and a batch insert otherwise. The
 * in-memory list is set only after the write returns 0. segmentTasks must already be loaded.
 */
final class AddSegmentsRunnable implements Runnable {
    final TaskManager manager;
    final List segments;
    final long id;

    AddSegmentsRunnable(TaskManager owner, List list, long taskId) {
        manager = owner;
        segments = list;
        id = taskId;
    }

    @Override
    public final void run() {
        boolean success;
        if (segments.size() == 1) {
            success = manager.segmentDatabase.insert((TaskSegInfo)segments.get(0)) == 0;
        } else {
            success = manager.segmentDatabase.insertAll(segments) == 0;
        }
        if (success) {
            manager.segmentTasks.put(id, segments);
        } else {
            manager.scheduleDatabaseError();
        }
    }
}
