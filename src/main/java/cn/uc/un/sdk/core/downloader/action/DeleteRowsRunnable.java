/*
 * First stage of a batch delete. It removes the task rows from the task database, then either
 * reports a database error or schedules DeleteFilesRunnable. It passes itself to that runnable, so
 * its list, file flag and event code are the second stage's only inputs.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.common.AppApplication;

import java.util.List;

final class DeleteRowsRunnable implements Runnable {
    final TaskManager owner;
    final List list;
    final boolean deleteFiles;
    final int eventCode;

    DeleteRowsRunnable(TaskManager o, List taskInfos, boolean deleteFiles, int eventCode) {
        owner = o;
        list = taskInfos;
        this.deleteFiles = deleteFiles;
        this.eventCode = eventCode;
    }

    @Override
    public final void run() {
        // Rows are deleted first. Files and in-memory entries are removed later on the delayed
        // runner, and only if the delete did not return -2.
        if (this.owner.taskDatabase.deleteAll(this.list) == -2) {
            this.owner.scheduleDatabaseError();
        } else {
            AppApplication.runDelay(new DeleteFilesRunnable(this));
        }
    }
}
