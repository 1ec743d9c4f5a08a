/*
 * Lazily created shared pool whose core and maximum sizes are both THREAD_COUNT, with an unbounded
 * queue, so extra tasks wait rather than being rejected.
 */
package cn.uc.un.sdk.core.common.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 共享线程池，线程数按CPU核数决定，最多6个
 */
public class ThreadPool extends ThreadPoolExecutor {

    private static ThreadPool instance = null;

    private final static int corePoolSize = Runtime.getRuntime().availableProcessors();

    /**
     * Idle timeout in seconds; with core and maximum equal it only matters if core threads are
     * allowed to time out.
     */
    private static int KEEP_ALIVE = 10;

    private final static ThreadFactory threadFactory = new PoolThreadFactory();

    private static int THREAD_COUNT;

    static {
        // Examples: 2 or 3 processors give 3 threads, 4 give 5, 5 give 6, 8 give 6; this first
        // branch matches exactly 3 processors.
        if (4 > corePoolSize && 2 < corePoolSize) {
            THREAD_COUNT = 3;
        } else if (corePoolSize + 1 <= 6) {
            THREAD_COUNT = corePoolSize + 1;
        } else {
            THREAD_COUNT = 6;
        }
    }


    private ThreadPool() {
        super(THREAD_COUNT, THREAD_COUNT, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    public static ThreadPool getInstance() {
        if (null == instance) {
            synchronized (ThreadPool.class) {
                if (null == instance) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

}
