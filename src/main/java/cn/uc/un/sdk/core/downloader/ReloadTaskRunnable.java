/*
 * Defers a reload: run passes the stored task to reloadTask on the provider's downloader, which
 * creates it when its id is unknown.
 */
package cn.uc.un.sdk.core.downloader;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

final class ReloadTaskRunnable implements Runnable {
    final DownloadBinder binder;
    final TaskInfo rt;

    ReloadTaskRunnable(DownloadBinder binder, TaskInfo rt) {
        this.binder = binder;
        this.rt = rt;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.reloadTask(rt);
    }
}
