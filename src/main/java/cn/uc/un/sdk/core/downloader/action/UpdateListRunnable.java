package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.common.AppApplication;

import java.util.List;

final class UpdateListRunnable implements Runnable {
    final TaskManager owner;
    final List list;
    final boolean flag;
    final int state;

    UpdateListRunnable(TaskManager o, List taskInfos, boolean deletePatchFile, int eventCode) {
        owner = o;
        list = taskInfos;
        flag = deletePatchFile;
        state = eventCode;
    }

    @Override
    public final void run() {
        // Rows are deleted first. Files and in-memory entries are removed later on the delayed
        // runner, and only if the delete did not return -2.
        if (this.owner.taskDatabase.deleteAll(this.list) == -2) {
            this.owner.scheduleDatabaseError();
        } else {
            AppApplication.runDelay(new BatchUpdateRunnable(this));
        }
    }
}
