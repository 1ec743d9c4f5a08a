/*
 * Stores items in a ring over a power-of-two array. head points at the first item and tail at the
 * slot after the last. Adds on either end write first, then grow if head has met tail. So the
 * array is never left full, and head == tail always means empty. Every removal clears the freed
 * slot, keeping unused slots null; pollFirst and takeLast rely on that to detect an empty deque.
 */
package cn.uc.un.sdk.core.common.queue;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 循环数组实现的双端队列
 * <p/>
 * The array length is always a power of two, so indexes wrap by masking. The capacity given to
 * the constructor is only the starting size: a full array doubles, so no item is ever dropped.
 * Every method is synchronized, since the binder threads and the main thread share one deque.
 */
public class BoundedDeque implements Iterable {

    /**
     * Slots from head up to, not including, tail hold the items; all other slots are null.
     * RingIterator reads these three fields directly.
     */
    Object[] elements;

    /**
     * Array index of the first item.
     */
    int head;

    /**
     * Array index one past the last item, where addLast writes next.
     */
    int tail;

    public BoundedDeque() {
        // The default of 16 gives an array of 32, since the loop doubles while the length is not
        // above the capacity.
        this(16);
    }

    /**
     * @param capacity 初始容量, e.g. 10 gives an array of 16 and 3 gives 4.
     */
    public BoundedDeque(int capacity) {
        int length = 4;
        // A capacity of 0 or below keeps the smallest array, 4.
        while (length <= capacity) {
            length <<= 1;
        }
        elements = new Object[length];
    }

    /**
     * Doubles the array once head has caught up with tail, copying the items to its start in
     * order.
     */
    private void growIfFull() {
        // Called after every add, so head == tail at this point means every slot is taken.
        if (head != tail) {
            return;
        }
        int length = elements.length;
        // Worked case: length 4 with head and tail both at 2. Slots 2 and 3 go to 0 and 1, slots 0
        // and 1 go to 2 and 3, leaving head 0 and tail 4 in an array of 8.
        int front = length - head;
        Object[] bigger = new Object[length << 1];
        System.arraycopy(elements, head, bigger, 0, front);
        System.arraycopy(elements, 0, bigger, front, head);
        elements = bigger;
        head = 0;
        tail = length;
    }

    public synchronized void addFirst(Object e) {
        // Null is refused, since a null slot marks free space.
        if (e == null) {
            throw new NullPointerException();
        }
        // Masking wraps below zero: with head 0 and length 16, (0 - 1) & 15 is 15.
        head = (head - 1) & (elements.length - 1);
        elements[head] = e;
        growIfFull();
    }

    public synchronized void addLast(Object e) {
        if (e == null) {
            throw new NullPointerException();
        }
        elements[tail] = e;
        // Tail 15 of a 16-slot array wraps to 0.
        tail = (tail + 1) & (elements.length - 1);
        growIfFull();
    }

    /**
     * enqueue, append and offer all add at the tail; offer always returns true because the deque
     * grows instead of refusing.
     */
    public final void enqueue(Object e) {
        addLast(e);
    }

    public final void append(Object e) {
        addLast(e);
    }

    public final boolean offer(Object e) {
        addLast(e);
        return true;
    }

    /**
     * 取出队首元素，队列为空时返回null
     */
    public synchronized Object pollFirst() {
        // On an empty deque the head slot is null, which is returned without moving head.
        Object e = elements[head];
        if (e != null) {
            elements[head] = null;
            head = (head + 1) & (elements.length - 1);
        }
        return e;
    }

    /**
     * poll returns null when empty, while dequeue throws.
     */
    public final Object poll() {
        return pollFirst();
    }

    /**
     * 取出队首元素，队列为空时抛出NoSuchElementException
     */
    public synchronized Object takeNext() {
        Object e = pollFirst();
        if (e == null) {
            throw new NoSuchElementException();
        }
        return e;
    }

    public final Object dequeue() {
        return takeNext();
    }

    /**
     * 取出队尾元素，队列为空时抛出NoSuchElementException
     */
    public synchronized Object takeLast() {
        // The slot before tail holds the last item, and it is null only when the deque is empty.
        int last = (tail - 1) & (elements.length - 1);
        Object e = elements[last];
        if (e == null) {
            throw new NoSuchElementException();
        }
        elements[last] = null;
        tail = last;
        return e;
    }

    /**
     * Removes the first item equal to o, looking from head to tail.
     */
    public synchronized boolean remove(Object o) {
        int i = indexOf(o);
        if (i < 0) {
            return false;
        }
        delete(i);
        return true;
    }

    public synchronized boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    /**
     * Array index of the first item equal to o, looking from head to tail, or -1.
     */
    private int indexOf(Object o) {
        // A null argument is never found, so remove(null) and contains(null) both give false.
        if (o != null) {
            int mask = elements.length - 1;
            for (int i = head; i != tail; i = (i + 1) & mask) {
                if (o.equals(elements[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removes the item at array index i by shifting the shorter side over it. Returns true when
     * the items after i moved one slot toward head (tail moved back), false when the items before
     * i moved one slot toward tail (head moved on).
     */
    synchronized boolean delete(int i) {
        int mask = elements.length - 1;
        // front counts the items before i, and back counts i and those after it. E.g. length 8,
        // head 6, tail 3 and i 1 give front 3 and back 2, so the later side shifts.
        int front = (i - head) & mask;
        int back = (tail - i) & mask;
        if (front < back) {
            for (int j = i; j != head; j = (j - 1) & mask) {
                elements[j] = elements[(j - 1) & mask];
            }
            // The head slot now duplicates its neighbour and is cleared before head moves on.
            elements[head] = null;
            head = (head + 1) & mask;
            return false;
        }
        int last = (tail - 1) & mask;
        for (int j = i; j != last; j = (j + 1) & mask) {
            elements[j] = elements[(j + 1) & mask];
        }
        elements[last] = null;
        tail = last;
        return true;
    }

    public synchronized int size() {
        // The mask handles wrap: head 14, tail 2, length 16 gives (2 - 14) & 15 = 4. The array is
        // never full, so a count never wraps to 0.
        return (tail - head) & (elements.length - 1);
    }

    public synchronized boolean isEmpty() {
        return head == tail;
    }

    @Override
    public Iterator iterator() {
        return new RingIterator(this, (byte) 0);
    }
}
