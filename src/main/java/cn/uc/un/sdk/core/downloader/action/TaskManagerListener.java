package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

/**
 * Interface for receiving notification when task is ready.
 */
public interface TaskManagerListener {

    /**
     * 任务就绪
     */
    void onTaskReady(TaskInfo taskInfo);

    /**
     * Called on a database error.
     */
    void onDatabaseError();
}
