/*
 * Receives each started segment thread and the task's end with its send flag.
 */
package cn.uc.un.sdk.core.downloader.connection;

public interface TaskListener {
    public void onTaskEnd(BaseDownloadTask task, boolean bNeedSend);
    public void onSegmentStart(DownloadThread segment);
}
