/*
 * Pairs a final index with a final value and derives equality, hash and text from both fields. Two
 * instances are equal only when the indexes match and the values are equal, with two null values
 * counting as equal, so equal instances also hash alike.
 */
package app.collections;

import kotlin.jvm.internal.Intrinsics;

/**
 * A value together with its index.
 */
public final class IndexedValue {
    public final int index;
    public final Object value;

    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IndexedValue)) {
            return false;
        }
        IndexedValue other = (IndexedValue) o;
        if (this.index != other.index) {
            return false;
        }
        if (!Intrinsics.areEqual(value, other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Takes 31 times the index plus the value's hash, with null counting as zero; index 2 with
        // a null value gives 62.
        int result = Integer.hashCode(index) * 31;
        return result + (value == null ? 0 : value.hashCode());
    }

    @Override
    public final String toString() {
        return "IndexedValue(index=" + index + ", value=" + value + ")";
    }
}
