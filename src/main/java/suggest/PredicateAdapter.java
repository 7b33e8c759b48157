/*
 * Adapts a Kotlin Function1 into a java.util.function.Predicate by invoking the delegate and
 * unboxing its Boolean result.
 */
package suggest;

import app.obderia.ui.SettingFormatter;
import kotlin.jvm.functions.Function1;

import java.util.function.Predicate;

public final class PredicateAdapter implements Predicate {
    public final int kind;
    public final Function1 delegate;

    public PredicateAdapter(Function1 delegate, int i) {
        this.kind = i;
        this.delegate = delegate;
    }

    @Override
    public final boolean test(Object obj) {
        // The delegate must be a SettingFormatter that returns a Boolean, or the casts throw
        // ClassCastException; a null result throws when unboxed.
        switch (kind) {
            case 0:
                return ((Boolean) ((SettingFormatter) delegate).invoke(obj)).booleanValue();
            default:
                return ((Boolean) ((SettingFormatter) delegate).invoke(obj)).booleanValue();
        }
    }
}
