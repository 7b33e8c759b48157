package app.obderia.ui;

import android.graphics.Path;
import android.os.SystemClock;

import keyboard.Key;

import java.util.ArrayList;
import java.util.List;

// All mutable state for one active finger.
public final class PointerState {
    public final int id;
    public final KeyTrail keyTrail;
    public final float startX, startY;
    public final long startTime;
    public float curX, curY;
    public TouchMode mode = TouchMode.NORMAL;
    public int pointerIndex;
    public boolean moved, locked;

    public List candidates = f.o_2.a;
    public int tapCount, holdCount;
    public long downTime;
    public float anchorX, anchorY;
    public float lastX, lastY, lastPressure;

    public final ArrayList<Key> trail = new ArrayList<>();
    public final ArrayList<float[]> points = new ArrayList<>();
    public final Path path = new Path();

    // timers / repeat
    public final HoldTimer timer;
    public final KeyRepeatTask repeatTask;
    public final KeyRepeatTask deleteTask;
    public int repeatCount, deleteCount;

    /**
     * The cur and anchor points start at touch-down. uptimeMillis does not follow wall-clock
     * changes.
     */
    public PointerState(KeyboardView view, int id, KeyTrail k, float x, float y) {
        this.id = id;
        this.keyTrail = k;
        this.startX = x;
        this.startY = y;
        this.startTime = SystemClock.uptimeMillis();
        this.curX = x;
        this.curY = y;
        this.anchorX = x;
        this.anchorY = y;
        this.timer = new HoldTimer(view, this, 2);
        // Each pointer owns one task per kind, and run() posts that same object again. Both tasks
        // read this state, so they see mode changes.
        this.repeatTask = new KeyRepeatTask(this, view, 0);
        this.deleteTask = new KeyRepeatTask(this, view, 1);
    }
}
