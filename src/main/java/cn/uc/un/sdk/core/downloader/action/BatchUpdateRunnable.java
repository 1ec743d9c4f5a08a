package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class BatchUpdateRunnable implements Runnable {
    final UpdateListRunnable update;

    BatchUpdateRunnable(UpdateListRunnable owner) {
        update = owner;
    }

    @Override
    public final void run() {
        // Walks the list backwards. Files of tasks not in the completed state are always deleted;
        // completed-state tasks follow the deletePatchFile flag. One list event follows.
        int i = this.update.list.size() - 1;
        while (i >= 0) {
            TaskInfo info = (TaskInfo) this.update.list.get(i);
            info.deleteFiles(info.isCompletedState() ? update.flag : true);
            this.update.owner.removeTask(info);
            i--;
        }
        this.update.owner.dispatcher.postTaskListEvent(this.update.list, this.update.state);
    }
}
