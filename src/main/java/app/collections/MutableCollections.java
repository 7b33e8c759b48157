package app.collections;

import java.util.ArrayList;
import java.util.Collection;

public abstract class MutableCollections extends ListSorter {

    /**
     * Appends all elements of the given iterable to the list.
     */
    public static final void appendAll(ArrayList list, Iterable elements) {
        // Collections are added in a single addAll call; other iterables are added one by one in
        // iteration order.
        if (elements instanceof Collection) {
            list.addAll((Collection) elements);
            return;
        }
        for (Object item : elements) {
            list.add(item);
        }
    }
}
