/*
 * Holds two final components and bases equality, hashing and text on both of them, so pairs can
 * serve as map keys or set elements by content. Either component may be null, and two nulls count
 * as equal.
 */
package app.util;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a generic pair of two values.
 *
 * Pair exhibits value semantics, i.e. two pairs are equal if both components are equal.
 */
public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair other = (Pair) o;
        // Intrinsics.areEqual compares null-safely, so a null first matches only another null
        // first.
        if (!Intrinsics.areEqual(first, other.first)) {
            return false;
        }
        if (!Intrinsics.areEqual(second, other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // With null counting as zero, a first hash of 3 and a null second give 93; the order
        // matters, so swapped components usually hash differently.
        int result = (first == null ? 0 : first.hashCode()) * 31;
        return result + (second != null ? second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // A null component prints as the word null, for example (a, null).
        return "(" + first + ", " + second + ")";
    }
}
