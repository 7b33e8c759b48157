package app.util;

import app.obderia.ui.CardFactory;
import java.io.Serializable;

/**
 * Thread-safe lazily computed value; the initializer runs at most once.
 */
public final class Lazy implements Serializable {

    public CardFactory initializer;
    /**
     * volatile makes a value written inside the lock visible to the unlocked read in getValue.
     */
    public volatile Object value;
    public final Object lock;

    public Lazy(CardFactory initializer) {
        this.initializer = initializer;
        value = Unit.UNINITIALIZED;
        // The lock is the instance itself, so outside code synchronizing on this Lazy contends
        // with initialization.
        lock = this;
    }

    public final Object getValue() {
        Object _v1 = value;
        Unit uninitialized = Unit.UNINITIALIZED;
        if (_v1 != uninitialized) {
            return _v1;
        }

        Object _v2;
        synchronized (lock) {
            // Checked again under the lock because another thread may have finished initialization
            // after the first read.
            _v2 = value;
            if (_v2 == uninitialized) {
                CardFactory init = initializer;
                Object typedValue = init.invoke();
                _v2 = typedValue;
                value = typedValue;
                // If invoke() throws, value stays UNINITIALIZED and the initializer is kept, so the
                // next getValue retries.
                initializer = null;
            }
        }
        return _v2;
    }

    @Override
    public final String toString() {
        // Checks value directly so that printing never triggers initialization.
        return value != Unit.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
