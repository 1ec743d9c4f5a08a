package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.downloader.connection.DownloadThread;

/**
 * Pooled work item for DownloadIoThread, reused through init. A stop request carries no task or buffer
 * and has position -1.
 */
public final class IoRequest {
    public DownloadThread task;

    public IoCallback callback;

    public byte[] buffer;

    public int length;

    public long position;

    public boolean stop;

    IoRequest() {
    }

    final void init(DownloadThread task, IoCallback callback,
            byte[] buffer, int length, long position, boolean stop) {
        this.task = task;
        this.callback = callback;
        this.buffer = buffer;
        this.length = length;
        this.position = position;
        this.stop = stop;
    }
}
