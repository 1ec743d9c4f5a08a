package cn.uc.un.sdk.core.downloader.action;

import java.util.List;

/**
 * Passes both lists to restoreRecords. They are held by reference, not copied.
 */
final class TaskListUpdate implements Runnable {
    final DownloadManager owner;
    final List added;
    final List removed;

    TaskListUpdate(DownloadManager parent, List added, List removed) {
        this.owner = parent;
        this.added = added;
        this.removed = removed;
    }

    public final void run() {
        owner.taskManager.restoreRecords(added, removed);
    }
}
