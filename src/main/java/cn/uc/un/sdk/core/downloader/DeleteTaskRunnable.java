/*
 * Queued form of DownloadBinder.deleteTask: when run it hands the task id, code and file-deletion
 * flag to the download manager's setTaskStatus, reading mDownloader at run time rather than at
 * queue time.
 */
package cn.uc.un.sdk.core.downloader;

final class DeleteTaskRunnable implements Runnable {
    final DownloadBinder binder;
    final long taskId;
    final int code;
    final boolean deleteFiles;

    DeleteTaskRunnable(DownloadBinder binder, long taskId, int code, boolean deleteFiles) {
        this.binder = binder;
        this.taskId = taskId;
        this.code = code;
        this.deleteFiles = deleteFiles;
    }

    @Override
    public final void run() {
        binder.provider.mDownloader.setTaskStatus(taskId, code, deleteFiles);
    }
}
