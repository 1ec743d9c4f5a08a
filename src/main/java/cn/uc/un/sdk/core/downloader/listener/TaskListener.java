/*
 * Per-task observer that TaskInfoManager keeps in lists keyed by unique ID.
 */
package cn.uc.un.sdk.core.downloader.listener;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

public interface TaskListener {
    
    /** 下载任务当前的状态改变 */
    void onTaskChanged(TaskInfo iInfo);
    
    void onTaskProgress(TaskInfo iInfo, float iRatio);
}
