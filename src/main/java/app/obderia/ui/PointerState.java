/*
 * Tracks one finger from touch-down: the key it started on, its start, current and anchor points,
 * its TouchMode, trail and point lists, and the tasks and counters behind held repeat and delete
 * actions. Each instance creates its own timer and two KeyRepeatTask objects bound to itself.
 * Counters such as repeatCount and deleteCount therefore never mix between fingers.
 */
package app.obderia.ui;

import android.graphics.Path;
import android.os.SystemClock;

import keyboard.Key;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

// All mutable state for one active finger.
public final class PointerState {
    public final int id;
    public final KeyTrail key;
    public final float startX, startY;
    public final long startTime;
    public float currentX, currentY;
    public TouchMode mode = TouchMode.NORMAL;
    public int pointerIndex;
    public boolean moved, locked;

    /**
     * Starts as an empty list rather than null, so readers can iterate without a check.
     */
    public List<String> candidates = CollectionsKt.emptyList();
    public int tapCount, reportedCount;
    public long popupStartTime;
    public float anchorX, anchorY;
    public float layoutX, layoutY, unitWidth;

    public final ArrayList<Float> trail = new ArrayList<>();
    public final ArrayList<Float> points = new ArrayList<>();
    public final Path path = new Path();

    // timers / repeat
    public final BackgroundTask timer;
    public final KeyRepeatTask repeatTask;
    public final KeyRepeatTask deleteTask;
    public int repeatCount, deleteCount;

    /**
     * The current and anchor points start at touch-down. uptimeMillis does not follow wall-clock
     * changes.
     */
    public PointerState(KeyboardView view, int id, KeyTrail k, float x, float y) {
        this.id = id;
        this.key = k;
        this.startX = x;
        this.startY = y;
        this.startTime = SystemClock.uptimeMillis();
        this.currentX = x;
        this.currentY = y;
        this.anchorX = x;
        this.anchorY = y;
        this.timer = new BackgroundTask(view, this, 2);
        // Kind 0 repeats backspace while mode is REPEAT; kind 1 raises deleteCount while mode is
        // DELETE; each stops once mode changes.
        this.repeatTask = new KeyRepeatTask(this, view, 0);
        this.deleteTask = new KeyRepeatTask(this, view, 1);
    }
}
