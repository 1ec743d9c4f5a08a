package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.action.DownloadManager2;

final class ResumeAllRunnable implements Runnable {
    final DownloadBinder binder;

    ResumeAllRunnable(DownloadBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void run() {
        DownloadManager2 downloader = binder.provider.mDownloader;
        AppApplication.getApplicationContext();
        downloader.resumeAllTasks();
    }
}
