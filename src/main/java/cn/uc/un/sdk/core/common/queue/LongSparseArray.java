package cn.uc.un.sdk.core.common.queue;

/**
 * SparseArray mapping longs to Objects.  Unlike a normal array of Objects,
 * there can be gaps in the indices.  It is intended to be more memory efficient
 * than using a HashMap to map Longs to Objects.
 */
public final class LongSparseArray implements Cloneable {
    private static final Object DELETED = new Object();
    private boolean needsGc = false;
    private long[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public LongSparseArray() {
        this(10);
    }

    /**
     * Creates a new SparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.
     *
     * @param initialCapacity The ideal number of mappings.
     */
    public LongSparseArray(int initialCapacity) {
        super();
        // Rounds up via ArrayCapacity; 10 gives 13 and 0 gives 1, so the arrays are never empty.
        initialCapacity = ArrayCapacity.idealCapacity(initialCapacity);

        this.keys = new long[initialCapacity];
        this.values = new Object[initialCapacity];
        this.size = 0;
    }

    /**
     * Binary search over the first size keys.
     *
     * @return The index of the value, or the bitwise complement of the
     * insertion point if it is not present.
     */
    private static int binarySearch(long[] a, int size, long value) {
        // Keeps a[lo] < value <= a[hi], with lo = -1 and hi = size as virtual ends, so hi finishes
        // at the first key not below value.
        int lo = -1, hi = size;

        while (hi - lo > 1) {
            int guess = (hi + lo) / 2;

            if (a[guess] < value) {
                lo = guess;
            } else {
                hi = guess;
            }
        }

        // When the key is absent this returns the complement of the insertion point; e.g. 5 in [3,
        // 7] gives ~1 = -2, and a value past the end gives ~size.
        if (hi == size) {
            hi = ~size;
        } else if (a[hi] != value) {
            hi = ~hi;
        }

        return hi;
    }

    @Override
    public Object clone() {
        LongSparseArray clone = null;
        try {
            // Copies the arrays; the stored values remain shared.
            clone = (LongSparseArray) super.clone();
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException e) {
            /* ignore */
        }
        return clone;
    }

    private void compact() {
        final int size = this.size;
        long[] keys = this.keys;
        Object[] values = this.values;

        int i = 0, j = 0;
        while (i < size) {
            Object value = values[i];

            if (value != DELETED) {
                if (i != j) {
                    keys[j] = keys[i];
                    values[j] = value;

                    // Don't keep around any references to old data
                    values[i] = null;
                }
                j++;
            }
            i++;
        }

        this.needsGc = false;
        this.size = j;
    }

    /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public int size() {
        if (this.needsGc) {
            this.compact();
        }
        return this.size;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public Object get(long key) {
        // Searches without compacting; deleted slots keep their keys, so a hit on DELETED counts
        // as absent.
        int i = binarySearch(this.keys, this.size, key);
        if (i < 0 || this.values[i] == DELETED) {
            return null;
        }
        return this.values[i];
    }

    /**
     * Removes the mapping at the given index, if there was any.
     */
    public void removeAt(int index) {
        // Only marks the slot; size() and the index-based calls compact later, which can shift
        // indices.
        if (this.values[index] != DELETED) {
            this.values[index] = DELETED;
            this.needsGc = true;
        }
    }

    public void put(long key, Object value) {
        int i = binarySearch(this.keys, this.size, key);

        if (i >= 0) {
            this.values[i] = value;
        } else {
            i = ~i;

            // Reusing a deleted slot at the insertion point keeps order, since the key sorts
            // between its neighbours.
            if (i < this.size && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            // Compaction is put off until the arrays are full, and happens then only if some slot
            // is marked deleted.
            if (this.needsGc && this.size >= this.keys.length) {
                compact();

                // Search again because indices may have changed.
                i = ~binarySearch(this.keys, this.size, key);
            }

            if (this.size >= this.keys.length) {
                // Growth example: size 13 needs 14 entries, 56 bytes, so 128 - 12 = 116 bytes,
                // giving 29 slots.
                int n = ArrayCapacity.idealCapacity(this.size + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shifts the entries from i onward right by one to open slot i, keeping keys sorted.
            if (this.size - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.size++;
        }
    }

    /**
     * Returns the value stored at the index
     *
     * @param index The index, where 0 &lt;= index &lt; {@link #size()}.
     * @return The value stored at the given index.
     */
    public Object valueAt(int index) {
        if (this.needsGc) {
            this.compact();
        }
        return this.values[index];
    }

    /**
     * A missing key is ignored, and removing the same key twice has no further effect.
     */
    public void remove(long key) {
        int i = binarySearch(this.keys, this.size, key);

        if (i >= 0) {
            if (this.values[i] != DELETED) {
                this.values[i] = DELETED;
                this.needsGc = true;
            }
        }
    }

    /**
     * Returns the index of the specified key, or a negative number
     * if the specified key is not mapped.
     */
    public int indexOfKey(long key) {
        // Compacts first so the returned index lines up with valueAt and the live entry count.
        if (this.needsGc) {
            this.compact();
        }
        return binarySearch(this.keys, this.size, key);
    }
}
