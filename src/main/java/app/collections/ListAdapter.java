package app.collections;

import java.util.List;
import kotlin.jvm.functions.Function0;

/**
 * Function that returns a fresh iterator over the wrapped list.
 */
public final class ListAdapter implements Function0 {
    public final List list;

    public ListAdapter(List list) {
        this.list = list;
    }

    @Override
    public final Object invoke() {
        // Each call gives a fresh iterator over the list's current contents, so the list can be
        // walked again.
        return list.iterator();
    }
}
