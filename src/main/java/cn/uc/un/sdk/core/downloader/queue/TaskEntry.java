/*
 * Wraps one TaskInfo for the download queue with a paused flag and a stage that starts at 1 and
 * only ever moves to 2; entries order by task creation time, newest first.
 */
package cn.uc.un.sdk.core.downloader.queue;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

/**
 * 任务项封装类
 * 
 *
 */
public final class TaskEntry implements Comparable {
    /** 状态. */
    private int stage = 1;
    /** 任务是否暂停 */
    private boolean paused = false;
    /** 任务信息 */
    private TaskInfo taskInfo;

    /**
     * 构造函数1
     */
    public TaskEntry() {
    }

    /**
     * 构造函数2
     * 
     * @param taskInfo
     *            下载任务信息
     */
    public TaskEntry(final TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * 设置任务暂停状态
     * 
     * @param paused
     *            任务暂停状态
     */
    public final void setPaused(final boolean paused) {
        this.paused = paused;
    }

    /**
     * 获取任务的暂停状态
     * 
     * @return 任务暂停
     */
    public final boolean isPaused() {
        return paused;
    }

    /**
     * 获取Stage值
     * 
     * @return Stage值
     */
    public final int getStage() {
        return stage;
    }

    /**
     * 更新状态
     */
    public final void advanceStage() {
        this.stage = 2;
    }

    /**
     * 按任务创建时间比较TaskEntry，时间较新的排在前面
     * 
     * @param obj
     *            比较对象
     * @return 比较结果
     */
    @Override
    public final int compareTo(final Object obj) {
        int result = 0;
        // Throws ClassCastException unless obj is a TaskEntry; when either side has no TaskInfo
        // the two compare as equal.
        final TaskInfo other = ((TaskEntry) obj).taskInfo;
        if (other != null && this.taskInfo != null) {
            long diff = this.taskInfo.getTime() - other.getTime();
            // Uses the sign of the long difference rather than casting it to int, so large gaps
            // cannot wrap; e.g. this time 2000 and other time 1000 gives -1, so this entry sorts
            // first.
            result = diff > 0 ? -1 : (diff == 0 ? 0 : 1);
        }
        return result;
    }

    /**
     * 获取任务信息
     * 
     * @return 任务信息
     */
    public final TaskInfo getTaskInfo() {
        return taskInfo;
    }
}
