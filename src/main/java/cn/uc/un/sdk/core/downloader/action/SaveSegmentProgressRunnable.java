/*
 * Queued by TaskManager.saveSegmentProgress. It keeps the caller's list itself, so the rows
 * written are the segments as they stand when the executor runs it.
 */
package cn.uc.un.sdk.core.downloader.action;

import java.util.List;

/**
 * Passes the list to the segment DAO's updateAll; only a -2 result counts as failure.
 */
final class SaveSegmentProgressRunnable implements Runnable {
    final TaskManager owner;
    final List list;

    SaveSegmentProgressRunnable(TaskManager o, List segments) {
        owner = o;
        list = segments;
    }

    @Override
    public final void run() {
        if (owner.segmentDatabase.updateAll(list) == -2) {
            owner.scheduleDatabaseError();
        }
    }
}
