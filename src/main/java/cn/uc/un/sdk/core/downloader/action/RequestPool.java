package cn.uc.un.sdk.core.downloader.action;

import cn.uc.un.sdk.core.common.queue.ObjectPool;

final class RequestPool extends ObjectPool {
    final DIoThread owner;

    RequestPool(DIoThread owner) {
        this.owner = owner;
    }

    /**
     * Creates blank requests that DIoThread fills through init before queueing.
     */
    @Override
    protected final Object create() {
        return new IoRequest();
    }
}
