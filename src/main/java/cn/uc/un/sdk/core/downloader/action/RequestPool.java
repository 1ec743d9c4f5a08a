package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.common.queue.ObjectPool;

final class RequestPool extends ObjectPool {
    final DownloadIoThread owner;

    RequestPool(DownloadIoThread owner) {
        this.owner = owner;
    }

    /**
     * Creates blank requests that DownloadIoThread fills through init before queueing.
     */
    @Override
    protected final Object create() {
        return new IoRequest();
    }
}
