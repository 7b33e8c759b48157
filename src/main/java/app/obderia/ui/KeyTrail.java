package app.obderia.ui;

import android.graphics.Path;
import android.graphics.RectF;

import keyboard.Key;

// The touched key with its precomputed path, bounds and coordinates.
public final class KeyTrail {
    public final Key key;
    public final Path path;
    public final RectF bounds;
    public final float cx, cy, width, height;
    public final RectF clip;

    /**
     * Path and RectF are kept as the same references, not copies. Changing them later through the
     * caller changes this trail too.
     */
    public KeyTrail(Key key, Path path, RectF bounds, float startX, float startY, float endX, float endY, RectF clip) {
        this.key = key;
        this.path = path;
        this.bounds = bounds;
        this.cx = startX;
        this.cy = startY;
        this.width = endX;
        this.height = endY;
        this.clip = clip;
    }
}
