/*
 * Rounds an entry count up to the most 4-byte slots that fit a power-of-two byte block minus 12
 * bytes.
 */
package cn.uc.un.sdk.core.common.queue;

/**
 * @see cn.uc.un.sdk.core.common.queue.LongSparseArray
 */
public final class ArrayCapacity {

    public static int idealCapacity(int size) {
        int need_bytes = size * 4;

        for (int i = 4; i < 32; i++) {
            // For example, size 10 needs 40 bytes, which fits 64-12=52, so the result is 13.
            if (need_bytes <= (1 << i) - 12) {
                size = ((1 << i) - 12) / 4;
                break;
            }
        }

        return size;
    }
}
