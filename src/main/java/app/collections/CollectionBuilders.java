package app.collections;

import app.obderia.ui.CommonUtilKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.collections.EmptyList;

public abstract class CollectionBuilders extends CommonUtilKt {

    /**
     * Returns a list of the given elements, or the shared empty list when there are none.
     */
    public static List listOf(Object... elements) {
        List list;
        if (elements.length > 0) {
            // Arrays.asList gives a fixed-size view over the varargs array: set writes through,
            // while add and remove throw.
            list = Arrays.asList(elements);
        } else {
            list = EmptyList.INSTANCE;
        }
        return list;
    }

    /**
     * Returns a new ArrayList containing all of the given elements.
     */
    public static ArrayList arrayListOf(Object... elements) {
        // The new ArrayList is a copy, so later changes to either side do not affect the other.
        return elements.length == 0 ? new ArrayList<>() : new ArrayList<>(Arrays.asList(elements));
    }
}
