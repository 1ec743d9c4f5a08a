/*
 * Names each new thread by a shared counter, as ThreadPool #1, then #2, and marks it daemon before
 * returning it unstarted.
 */
package cn.uc.un.sdk.core.common.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共享线程池的线程工厂
 * <p/>
 * Threads are daemons, so pool threads left idle never keep the process alive, and are numbered
 * in creation order.
 */
final class PoolThreadFactory implements ThreadFactory {

    /**
     * Atomic, so threads created at the same time still get distinct numbers.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "ThreadPool #" + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
