package app.collections;

import java.util.Collection;

public abstract class CollectionSizes extends CollectionBuilders {

    /**
     * Returns the size of a collection, or 10 for any other iterable.
     */
    public static int estimateSize(Iterable iterable) {
        // 10 is only a size guess for non-collections; the iterable is never traversed.
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
