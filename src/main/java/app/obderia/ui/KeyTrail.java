/*
 * Immutable once built: the references are final, but the Path and RectF objects are stored as
 * given, not copied, and stay mutable.
 */
package app.obderia.ui;

import android.graphics.Path;
import android.graphics.RectF;

import keyboard.Key;

// A laid-out key with its precomputed path, bounds, centre and size.
public final class KeyTrail {
    public final Key key;
    public final Path path;
    public final RectF bounds;
    public final float cx, cy, width, height;
    public final RectF clip;

    public KeyTrail(Key key, Path path, RectF bounds, float cx, float cy, float width, float height, RectF clip) {
        this.key = key;
        this.path = path;
        this.bounds = bounds;
        this.cx = cx;
        this.cy = cy;
        this.width = width;
        this.height = height;
        this.clip = clip;
    }
}
