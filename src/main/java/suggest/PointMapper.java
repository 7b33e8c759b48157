/*
 * Kotlin one-argument function that pairs a keyboard Key with its distance from a fixed point,
 * used by topCharCandidates before the pairs are filtered and sorted.
 */
package suggest;

import keyboard.Key;
import keyboard.KeyIndex;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class PointMapper implements Function1 {
    public final KeyIndex model;
    public final float pointX;
    public final float pointY;

    public PointMapper(KeyIndex model, float pointX, float pointY) {
        this.model = model;
        this.pointX = pointX;
        this.pointY = pointY;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Key, or the cast throws.
        Key key = (Key) obj;
        Float f = model.distanceToKey(pointX, pointY, key);
        return new Pair(key, f);
    }
}
