package app.collections;

import functions.Producer;
import java.util.List;
import runtime.FunctionBase;

/**
 * Function that returns a fresh iterator over the wrapped list.
 */
public final class ListAdapter extends FunctionBase implements Producer {
    public final List list;

    public ListAdapter(List list) {
        this.list = list;
    }

    @Override
    public final Object produce() {
        // Each call gives a fresh iterator over the list's current contents, so the list can be
        // walked again.
        return list.iterator();
    }
}
