package cn.uc.un.sdk.core.common.queue;

/**
 * SparseArray maps integers to Objects.  Unlike a normal array of Objects,
 * there can be gaps in the indices.  It is intended to be more memory efficient
 * than using a HashMap to map Integers to Objects.
 */
public final class SparseArray implements Cloneable {
    /**
     * Marks removed slots; their keys stay in place so the keys array stays sorted for binary
     * search until compact() runs.
     */
    private static final Object DELETED = new Object();
    private boolean needsGc = false;
    private int[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public SparseArray() {
        this(10);
    }

    /**
     * Creates a new SparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.
     *
     * @param capacity The ideal number of mappings.
     */
    public SparseArray(int capacity) {
        if (capacity == 0) {
            this.keys = ArrayHelpers.EMPTY_INTS;
            this.values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            // Rounds capacity up; e.g. 10 becomes 13.
            capacity = ArrayHelpers.idealCapacity(capacity);
            this.keys = new int[capacity];
            this.values = new Object[capacity];
        }
        this.size = 0;
    }

    @Override
    public Object clone() {
        SparseArray clone = null;
        try {
            clone = (SparseArray) super.clone();
            // The arrays are copied, but the values they hold are shared with the original.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException e) {
            /* ignore */
        }
        return clone;
    }

    /**
     * Removes all deleted slots and shrinks the size accordingly.
     */
    private void compact() {
        // Slides live entries left in their original order, so keys stay sorted.
        int n = this.size;
        int[] keys = this.keys;
        Object[] values = this.values;

        int i = 0, j = 0;
        while (i < n) {
            Object obj = values[i];

            if (obj != DELETED) {
                if (i != j) {
                    keys[j] = keys[i];
                    values[j] = obj;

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
    public Object get(int key) {
        // Searches without compacting: deleted slots still hold their keys, so the search is valid
        // and a hit on DELETED counts as absent.
        int i = ArrayHelpers.binarySearch(this.keys, this.size, key);
        if (i < 0 || this.values[i] == DELETED) {
            return null;
        }
        return this.values[i];
    }

    /**
     * Returns the key from the indexed mapping.  This index may be
     * used to access the corresponding value.
     *
     * @param index The index, where 0 &lt;= index &lt; {@link #size()}.
     * @return The key stored at the given index.
     */
    public int keyAt(int index) {
        // Compacting first makes index count live entries only, matching size().
        if (this.needsGc) {
            this.compact();
        }
        return this.keys[index];
    }

    /**
     * Returns the value stored at the index
     *
     * @param index The index, where 0 &lt;= index &lt; {@link #size()}.
     * @return The value stored at the given index.
     */
    private Object valueAt(int index) {
        if (this.needsGc) {
            this.compact();
        }
        return this.values[index];
    }

    @Override
    public String toString() {
        // size() compacts here, so the keyAt and valueAt calls in the loop do not move entries.
        if (size() <= 0) {
            return "{}";
        }

        // The capacity is only an estimate of about 28 characters per entry.
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // Prints a placeholder when the map holds itself, avoiding endless recursion.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
