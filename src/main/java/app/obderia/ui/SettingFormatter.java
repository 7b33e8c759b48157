/*
 * One class acts as many small functions chosen by kind. As a Function1, kinds 0 to 9 turn an
 * Integer setting into a label with a unit, and the later kinds test or extract something from a
 * Key, Pair or Map.Entry. As a Function2 it adds two Floats whatever the kind.
 */
package app.obderia.ui;

import keyboard.Key;

import java.util.HashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingFormatter implements Function1, Function2 {
    public final int kind;

    public SettingFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            case 0: {
                // Integer kinds unbox the input, so a null input throws NullPointerException.
                int it = (Integer) input;
                return it + " s";
            }
            case 1: {
                int it = (Integer) input;
                return it + " ms";
            }
            case 2: {
                int it = (Integer) input;
                return it + "%";
            }
            case 3: {
                int it = (Integer) input;
                return it + "%";
            }
            case 4: {
                // The setting is stored in tenths, so 15 shows as "1.5 keys"; String.format uses
                // the default locale, so the separator may be a comma.
                float keys = (Integer) input / 10.0f;
                return String.format("%.1f keys", keys);
            }
            case 5: {
                int it = (Integer) input;
                return it + " dp";
            }
            case 6: {
                int it = (Integer) input;
                return it + "%";
            }
            case 7: {
                int it = (Integer) input;
                return it + " dp";
            }
            case 8: {
                int it = (Integer) input;
                // Zero reads as "Off" instead of "0%"; 25 gives "25%".
                return it == 0 ? "Off" : it + "%";
            }
            case 9: {
                int it = (Integer) input;
                return it == 0 ? "Off" : it + "%";
            }
            case 10: {
                Key it = (Key) input;
                return it.isLetterKey();
            }
            case 11: {
                Pair it = (Pair) input;
                // True when the Pair's second element, which may be any Number, is at most 1.15.
                return Boolean.valueOf(((Number) it.getSecond()).floatValue() <= 1.15f);
            }
            case 12: {
                Pair it = (Pair) input;
                // The key's label must be non-empty, or charAt(0) throws.
                return Character.toLowerCase(((Key) it.getFirst()).label.charAt(0));
            }
            case 13: {
                Map.Entry it = (Map.Entry) input;
                return Boolean.valueOf(((Number) it.getValue()).intValue() <= 1);
            }
            default: {
                Map.Entry it = (Map.Entry) input;
                // Every kind above 13 lands here and needs a Map.Entry whose value is a HashMap.
                return Boolean.valueOf(((HashMap) it.getValue()).isEmpty());
            }
        }
    }

    @Override
    public Object invoke(Object input0, Object input1) {
        Float a = (Float) input0;
        Float b = (Float) input1;
        // Both arguments are unboxed, so a null throws; float addition is commutative, so b + a
        // equals a + b.
        return Float.valueOf(b + a);
    }
}
