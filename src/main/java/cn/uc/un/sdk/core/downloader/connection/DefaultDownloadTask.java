/*
 * Concrete download task that adds nothing, keeping BaseDownloadTask's breakpoint-based
 * resumability.
 */
package cn.uc.un.sdk.core.downloader.connection;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

public final class DefaultDownloadTask extends BaseDownloadTask {

    public DefaultDownloadTask(TaskInfo taskInfo, TaskListener taskListener) {
        super(taskInfo, taskListener);
    }
}
