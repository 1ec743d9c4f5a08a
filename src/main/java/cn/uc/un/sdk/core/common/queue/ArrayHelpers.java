package cn.uc.un.sdk.core.common.queue;

/* package */ final class ArrayHelpers {
    static final Object[] EMPTY_OBJECTS = new Object[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final int[] EMPTY_INTS = new int[0];

    /**
     * Returns an array size suitable for the backing array of a
     SparseArray.
     */
    public static int idealCapacity(int currentLen) {
        int newLen = currentLen;
                /*
                 * Take the smallest power of two minus 12 bytes that can hold
                 * the requested number of 4-byte entries.
                 */
        int currentBytes = currentLen * 4;
        for (int i = 4; i < 32; i++) {
            if (currentBytes <= ((1 << i) - 12)) {
                newLen = ((1 << i) - 12) / 4;
                break;
            }
        }
        return newLen;
    }

     /* package */ static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows.
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;  // value found
            }
        }

        // Encodes the insertion point as a negative number; e.g. 6 in [2, 5, 9] gives ~2 = -3.
        // Only the first size entries are searched, and they must be sorted ascending.
        return ~lo;  // value not present
    }
}
