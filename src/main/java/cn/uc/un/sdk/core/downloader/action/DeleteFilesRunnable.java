/*
 * Second stage of a batch delete, run after DeleteRowsRunnable has removed the rows. It deletes
 * each task's files, drops the task from the task manager, then posts one list event with the
 * stored code. Every input is read through the DeleteRowsRunnable that created it.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class DeleteFilesRunnable implements Runnable {
    final DeleteRowsRunnable update;

    DeleteFilesRunnable(DeleteRowsRunnable owner) {
        update = owner;
    }

    @Override
    public final void run() {
        // Walks the list backwards. Files of tasks not in the completed state are always deleted;
        // completed-state tasks follow the deleteFiles flag. One list event follows.
        int i = this.update.list.size() - 1;
        while (i >= 0) {
            TaskInfo info = (TaskInfo) this.update.list.get(i);
            info.deleteFiles(info.isCompletedState() ? update.deleteFiles : true);
            this.update.owner.removeTask(info);
            i--;
        }
        this.update.owner.dispatcher.postTaskListEvent(this.update.list, this.update.eventCode);
    }
}
