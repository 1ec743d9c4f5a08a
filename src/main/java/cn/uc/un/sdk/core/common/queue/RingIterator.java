package cn.uc.un.sdk.core.common.queue;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * iterator implementation for BoundedDeque.
 */
final class RingIterator implements Iterator {
    /**
     * The index of the next element to return; head if no such index
     * exists.
     */
    private int index;

    /** stop iterating at this index */
    private int end;

    /**
     * The index of element returned by most recent call to next,
     * or -1 if there is none or it has been removed.
     */
    private int lastIndex;

    // the deque being iterated
    final BoundedDeque owner;

    /**
     * Snapshots head and tail; end marks where this pass stops.
     */
    private RingIterator(BoundedDeque owner) {
        this.owner = owner;
        this.index = owner.head;
        this.end = owner.tail;
        this.lastIndex = -1;
    }

    // package-visible entry point for the owning deque
    RingIterator(BoundedDeque owner, byte ignored) {
        this(owner);
    }

    @Override
    public final boolean hasNext() {
        return this.index != this.end;
    }

    @Override
    public final Object next() {
        if (this.index == this.end) {
            throw new NoSuchElementException();
        }
        Object e = this.owner.elements[this.index];
        // A changed tail or an empty slot means the deque was modified outside this iterator.
        if (this.owner.tail != this.end || e == null) {
            throw new ConcurrentModificationException();
        }
        this.lastIndex = this.index;
        // Wraps by masking, which assumes elements.length is a power of two; e.g. length 16, index
        // 15 moves to 0.
        this.index = (this.index + 1) & (this.owner.elements.length - 1);
        return e;
    }

    @Override
    public final void remove() {
        if (this.lastIndex < 0) {
            throw new IllegalStateException();
        }
        if (this.owner.delete(this.lastIndex)) {
            // After a successful delete, index steps back one slot and end is re-read from tail,
            // so the tail check in next() still matches.
            this.index = (this.index - 1) & (this.owner.elements.length - 1);
            this.end = this.owner.tail;
        }
        this.lastIndex = -1;
    }

}
