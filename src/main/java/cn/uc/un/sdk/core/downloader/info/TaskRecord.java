package cn.uc.un.sdk.core.downloader.info;

import cn.uc.un.sdk.core.downloader.dispatch.DownloadCallback;

/**
 * 任务监测结果实体类
 *
 */
public final class TaskRecord {
    /** 任务下标 */
    public int index = 0;

    /** 模式，默认1 */
    public int mode = 1;

    /** Executor */
    public DownloadCallback executor = null;
}
