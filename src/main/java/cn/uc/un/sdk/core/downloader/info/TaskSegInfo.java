package cn.uc.un.sdk.core.downloader.info;

import cn.uc.un.sdk.core.downloader.connection.DownloadThread;

/**
 * 任务断点续传信息
 * 
 *
 */
public final class TaskSegInfo {
    /** 断点信息唯一标识 */
    public int segId;
    /** 任务唯一标识 */
    public long uniqueId;
    /** 偏移量 */
    public long offset;
    /** 断点大小 */
    public long segSize;
    /** 已下载的大小 */
    public long dSize;
    /** The thread that fetches this segment now; only its writes count in dSize. */
    public DownloadThread thread;

    /**
     * 创建断点信息
     * 
     * @param uniqueId
     *            任务唯一标识
     * @param offset
     *            偏移量
     * @param segSize
     *            断点大小
     * @return 断点信息
     */
    public static TaskSegInfo create(final long uniqueId, final long offset, final long segSize) {
        TaskSegInfo taskSegInfo = new TaskSegInfo();
        taskSegInfo.uniqueId = uniqueId;
        taskSegInfo.offset = offset;
        taskSegInfo.segSize = segSize;
        // segId and dSize stay 0 until the caller sets them.
        return taskSegInfo;
    }

    /**
     * 判断一个分段是否完成了下载
     * 
     * @return 判断一个分段是否完成了下载
     */
    public final boolean isComplete() {
        // A size of -1 means unknown, so such a segment never counts as complete. Otherwise, for
        // example, a segSize of 100 is complete once dSize reaches 100 or more.
        return segSize != -1 && dSize >= segSize;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TaskSegInfo [segId=").append(segId).append(", uniqueId=").append(uniqueId)
                .append(", offset=").append(offset).append(", segSize=").append(segSize)
                .append(", dSize=").append(dSize).append(", state=").append("]");
        return builder.toString();
    }
}
