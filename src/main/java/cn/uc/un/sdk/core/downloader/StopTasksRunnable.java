/*
 * Defers stopTasks for a list. A null list is ignored, and each non-null entry is stopped by its
 * id.
 */
package cn.uc.un.sdk.core.downloader;

import java.util.List;

final class StopTasksRunnable implements Runnable {
    final DownloadBinder binder;
    final List tasks;

    StopTasksRunnable(DownloadBinder binder, List tasks) {
        this.binder = binder;
        this.tasks = tasks;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.stopTasks(tasks);
    }
}
