/*
 * Runs reportTaskList on the provider's DownloadManager. That method only hands a
 * PostTaskListRunnable to the task manager's executor and does no other work itself.
 */
package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.action.DownloadManager;

final class ReportTaskListRunnable implements Runnable {
    final DownloadBinder binder;

    ReportTaskListRunnable(DownloadBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void run() {
        DownloadManager downloader = binder.provider.mDownloader;
        AppApplication.getApplicationContext();
        downloader.reportTaskList();
    }
}
