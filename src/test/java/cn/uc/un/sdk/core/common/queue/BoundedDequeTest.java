/*
 * Exercises BoundedDeque, whose items sit in an array that they can run around the end of. The
 * first test adds past the initial capacity through both its queue and deque methods and checks
 * that the order survives the growth. The second makes the contents wrap and removes from the
 * middle, by value and through the iterator. drain empties the deque from the front and gives its
 * order as a list string.
 */
package cn.uc.un.sdk.core.common.queue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BoundedDequeTest {

    @Test
    public void growsPastItsCapacityKeepingOrder() {
        // Capacity 3, yet the deque holds 10 items by the end: 1 and 2 are enqueued, 1 is
        // dequeued, 3 through 10 are appended, which leaves 9 items, and 1 is put back at the
        // front, which makes 10.
        BoundedDeque deque = new BoundedDeque(3);
        deque.enqueue(1);
        deque.enqueue(2);
        assertEquals(1, deque.dequeue());
        for (int i = 3; i <= 10; i++) {
            deque.append(i);
        }
        deque.addFirst(1);
        assertEquals(10, deque.size());
        assertEquals(10, deque.takeLast());
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9]", drain(deque));
        // When empty, poll returns null, but takeNext throws NoSuchElementException.
        assertNull(deque.poll());
        try {
            deque.takeNext();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void removesFromAnyPlaceAcrossTheWrap() {
        BoundedDeque deque = new BoundedDeque(6);
        for (int i = 0; i < 6; i++) {
            deque.offer(i);
        }
        for (int i = 0; i < 5; i++) {
            deque.poll();
        }
        for (int i = 6; i < 12; i++) {
            deque.offer(i);
        }
        // 5..11 now run over the end of the array back to its start
        assertTrue(deque.remove(6));
        assertTrue(deque.remove(10));
        // A value that has already been removed is reported as absent the second time.
        assertFalse(deque.remove(6));
        assertFalse(deque.contains(10));
        Iterator it = deque.iterator();
        while (it.hasNext()) {
            if (it.next().equals(8)) {
                // Removal through the iterator has to keep the wrapped order, which leaves 5, 7, 9
                // and 11.
                it.remove();
            }
        }
        assertEquals("[5, 7, 9, 11]", drain(deque));
    }

    private static String drain(BoundedDeque deque) {
        List<Object> items = new ArrayList<>();
        while (!deque.isEmpty()) {
            items.add(deque.pollFirst());
        }
        return items.toString();
    }
}
