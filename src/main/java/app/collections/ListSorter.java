package app.collections;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ListSorter extends CollectionUtils2 {

    /**
     * Sorts the list in place using the given comparator.
     */
    public static void sortWith(List list, Comparator comparator) {
        // Lists of size 0 or 1 are left untouched; Collections.sort is stable, so equal elements
        // keep their order.
        if (list.size() > 1) {
            Collections.sort(list, comparator);
        }
    }
}
