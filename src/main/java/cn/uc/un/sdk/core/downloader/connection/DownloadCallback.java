/*
 * Hooks a DownloadThread uses to reach its owning task: the task and file writer it works with,
 * segment start, queued writes, completion and exit.
 */
package cn.uc.un.sdk.core.downloader.connection;

import cn.uc.un.sdk.core.downloader.action.IoCallback;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.info.TaskSegInfo;

interface DownloadCallback {

    void onThreadExit(DownloadThread thread);

    void onSegmentStart(TaskSegInfo segment, boolean breakpoint, long fileSize);

    int addQueuedWrite();

    IoCallback getFileWriter();

    TaskInfo getTaskInfo();

    void onThreadDone();

}
