/*
 * Blocking FIFO of objects capped at 100 entries and guarded by the instance monitor. take waits
 * while the queue is empty and put waits while it is full. addUnbounded never waits, so it can
 * push the size past the cap.
 */
package cn.uc.un.sdk.core.downloader.action;

import java.util.LinkedList;

final class BoundedQueue {
    private final LinkedList items;

    private final int capacity;

    public BoundedQueue() {
        this.items = new LinkedList();
        this.capacity = 100;
    }

    public synchronized Object take() throws InterruptedException {
        while (items.isEmpty())
            wait();

        int size = items.size();
        Object result = items.remove();
        // Producers block only at the cap, so only a take from a full queue needs to wake them.
        if (size == capacity) {
            notifyAll();
        }
        return result;
    }

    public synchronized void put(Object object) throws InterruptedException {
        while (items.size() >= capacity) {
            wait();
        }
        int size = items.size();
        items.add(object);
        if (size == 0) {
            notifyAll();
        }
    }

    public synchronized void addUnbounded(Object object) {
        int size = items.size();
        items.add(object);
        if (size == 0) {
            notifyAll();
        }
    }
}
