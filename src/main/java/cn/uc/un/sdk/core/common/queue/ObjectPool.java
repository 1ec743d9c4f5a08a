/*
 * Keeps at most 30 reusable objects in a fixed circular buffer and fills it with 10 create()
 * results while the pool is being built. acquire takes from head, or creates a fresh object when
 * the buffer is empty. release appends at head+size. Every method that touches the buffer is
 * synchronized on the pool instance. Because create() runs in this constructor, a subclass's
 * create() executes before the subclass's own field initializers.
 */
package cn.uc.un.sdk.core.common.queue;

import cn.uc.un.sdk.core.common.util.Preconditions;

/**
 * 对象构造池
 */
public abstract class ObjectPool {

    /**
     * 初始值
     */
    private static final int initCapacity = 10;

    /**
     * 容量值
     */
    private static final int maxCapacity = 30;

    /**
     * 当前对象数
     */
    private int size = 0;

    /**
     * 保持数据
     */
    private final Object[] pool;
    private int head;

    protected abstract Object create();

    public ObjectPool() {

        Preconditions.checkArgument(initCapacity > 0, null);
        Preconditions.checkArgument(maxCapacity > 0, null);

        pool = new Object[maxCapacity];

        size = 0;
        head = 0;
        for (int i = 0; i < initCapacity; i++) {
            this.release(create());
        }
    }

    /**
     * 释放一个对象
     *
     * @param o 对象
     */
    synchronized public final void release(Object o) {
        if (size < pool.length) {
            // The slot index wraps modulo 30; for example, head 28 with size 3 writes index 1.
            // When the buffer is full, the object is simply not kept.
            pool[(head + size++) % pool.length] = o;
        }
    }

    /**
     * 申请一个对象
     *
     * @return 对象
     */
    final synchronized public Object acquire() {
        Object obj;
        if (size > 0) {
            obj = pool[head];
            // Clearing the slot drops the pool's reference to the object it hands out.
            pool[head] = null;
            head = (head + 1) % pool.length;
            size--;
        } else {
            // When the pool is empty, a new instance is created instead of waiting.
            obj = create();
        }
        return obj;
    }

    /**
     * 预留接口，当前不做任何处理
     */
    synchronized public final void trim() {
    }

    /**
     * 清除所有
     */
    synchronized public final void clear() {
        // Clears each live slot from head with wraparound; head ends past the last cleared slot,
        // which is harmless because size reaches 0.
        while (size > 0) {
            pool[head++] = null;
            if (head == pool.length) {
                head = 0;
            }
            size--;
        }
    }
}
