package suggest;

import app.obderia.ui.SettingFormatter;
import app.functions.Mapper;

import java.util.function.Predicate;

public final class PredicateAdapter implements Predicate {
    public final int kind;
    public final Mapper delegate;

    public PredicateAdapter(Mapper delegate, int i) {
        this.kind = i;
        this.delegate = delegate;
    }

    @Override
    public final boolean test(Object obj) {
        // Every kind behaves alike: the delegate must be a SettingFormatter whose result is a
        // non-null Boolean, or a ClassCastException or NullPointerException follows.
        switch (kind) {
            case 0:
                return ((Boolean) ((SettingFormatter) delegate).invoke(obj)).booleanValue();
            default:
                return ((Boolean) ((SettingFormatter) delegate).invoke(obj)).booleanValue();
        }
    }
}
