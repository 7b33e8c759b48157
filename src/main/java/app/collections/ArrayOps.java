package app.collections;

import app.obderia.ui.CommonUtilKt;

public abstract class ArrayOps extends CommonUtilKt {

    /**
     * Copies the elements from [startIndex] (inclusive) to [endIndex] (exclusive) of the source array
     * into the destination array, starting at [destinationOffset].
     */
    public static final void copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        // Copies endIndex - startIndex elements; a negative count or an out-of-range index makes
        // System.arraycopy throw.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * Returns the element at the specified index in the array or null if the index is out of bounds of this array.
     */
    public static Object getOrNull(Object[] array, int index) {
        // A negative or too-large index gives null, which cannot be told apart from a stored null.
        return index >= 0 && index < array.length ? array[index] : null;
    }
}
