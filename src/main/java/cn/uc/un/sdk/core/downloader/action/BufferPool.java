/*
 * Object pool for DownloadIoThread whose create supplies a fresh 65536-byte array for each new
 * buffer.
 */
package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.common.queue.ObjectPool;

final class BufferPool extends ObjectPool {
    final DownloadIoThread owner;

    BufferPool(DownloadIoThread owner) {
        this.owner = owner;
    }

    protected final Object create() {
        return new byte[65536];
    }
}
