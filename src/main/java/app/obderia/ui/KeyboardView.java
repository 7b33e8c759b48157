/*
 * Draws a touch keyboard from a KeyIndex layout and turns touches into calls on a KeyboardSurface
 * listener. updateLayout converts each Key's position in layout units into pixel geometry (the
 * KeyTrail list in keys), which onDraw paints and onTouchEvent hit-tests, so it must run again
 * whenever the layout, config or view size changes; the setters and onSizeChanged take care of
 * that. Each finger gets a PointerState in activePointers, which updatePointer moves between touch
 * modes (normal, popup, cursor, select, delete, glide) and which the release handler turns into a
 * key commit, a candidate, a glide or nothing. In resize mode the keys are replaced by edge and
 * move handles, whose hit rectangles onDraw stores in handleRects for onTouchEvent to read. Press
 * fades, popups and the fading glide trail keep requesting frames until each one has finished.
 */
package app.obderia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import gesture.GestureType;
import keyboard.Cluster;
import keyboard.Key;
import keyboard.KeyIndex;
import keyboard.KeyShape;
import keyboard.KeyType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class KeyboardView extends View {
    public static final int INITIAL_STATE;
    /**
     * Null until setLayout is called; updateLayout, the touch-down hit test and glide resolution
     * all skip their work while it is null.
     */
    private KeyIndex layout;
    /**
     * The live settings object; heightPx is read by onMeasure, and the insets, gaps, one-handed
     * mode and scales are read by updateLayout and onDraw.
     */
    private ViewConfig config;
    private KbTheme theme;
    private boolean resizeMode;
    private ToggleState shift;
    private boolean micActive;
    /**
     * A null value makes onDraw draw a return-arrow icon on the Enter key instead of text.
     */
    private String enterLabel;
    /**
     * Drawn on the space bar only when it is non-empty and the key is rectangular.
     */
    private String spaceLabel;
    public final KeyboardSurface listener;
    /**
     * Declared as Object but always holds a List of KeyTrail: an empty list from the constructor,
     * then the ArrayList built by updateLayout. The casts in onDraw and onTouchEvent rely on this.
     */
    public Object keys;
    /**
     * layoutX is the pixel left edge of the key area. alignOffset is half the unused horizontal
     * width, which centers a non-split layout inside that area.
     */
    public float layoutX;
    public float layoutY;
    /**
     * Pixel size of one layout unit. Both start at 1 so the divisions in the touch code never
     * divide by zero before the first layout pass.
     */
    public float unitWidth;
    public float unitHeight;
    public float alignOffset;
    public final RectF bounds;
    public final Paint fillPaint;
    public final Paint shadowPaint;
    public final Paint textPaint;
    public final Paint iconPaint;
    public final Paint strokePaint;
    /**
     * Scratch rectangle shared by the popups and the resize overlay; every use sets all four sides
     * before it draws.
     */
    public final RectF tempRect;
    public final Typeface regularTypeface;
    public final Typeface mediumTypeface;
    public final DecelerateInterpolator interpolator;
    /**
     * Recomputed by updateLayout from the unit size. It rounds rect keys and popups, and hex keys
     * through a CornerPathEffect.
     */
    public float cornerRadius;
    /**
     * Release time for each recently released key, used by onDraw for a 170 ms fade back to the
     * idle color. onDraw removes an entry once its fade has finished.
     */
    public final HashMap<Key, Long> keyReleaseTimes;
    /**
     * Set when a space press is committed in normal mode. A new space press that starts within 320
     * ms of it is marked locked, which allows the select gesture.
     */
    public long lastSpaceTime;
    /**
     * trailPath is the path of the last finished glide and trailStartTime is the moment it ended;
     * onDraw fades the path out over 260 ms and then sets it back to null.
     */
    public long trailStartTime;
    public Path trailPath;
    /**
     * Keyed by pointer id. Because it keeps insertion order, the glide or popup pointer that
     * onDraw picks is always the earliest one still down.
     */
    public final LinkedHashMap<Integer, PointerState> activePointers;
    /**
     * Written only while onDraw paints the resize overlay, so resize touches can hit a handle only
     * after at least one such frame has been drawn.
     */
    public final HashMap<GestureStage, RectF> handleRects;
    /**
     * The handle under the finger at ACTION_DOWN in resize mode, or null. Moves act only on this
     * handle, and Done or Reset fire only when the release lands on the same handle.
     */
    public GestureStage activeDragHandle;
    /**
     * Screen (raw) coordinates of the previous resize event, so each drag delta does not depend on
     * the view's own position.
     */
    public float lastRawX;
    public float lastRawY;

    /**
     * Builds the default theme, config and paints. Config sizes go through dp, which needs the
     * resources that become available after super(context).
     */
    public KeyboardView(Context context, KeyboardSurface listener) {
        super(context);
        this.listener = listener;
        // Default colors as packed ARGB ints, used until setTheme replaces them.
        this.theme = new KbTheme(-15855854, -13684682, -14474199, -11908011, -10723478, -855308, -6645086, -11820048,
                -15855854, -12171183, -14013647, true);
        this.config = new ViewConfig((int) dp(240), dp(3), 1.0f, true, "off", true, true, true, true, true, true, 320,
                true);
        this.shift = ToggleState.OFF;
        this.spaceLabel = "";
        this.keys = CollectionsKt.emptyList();
        this.unitWidth = 1.0f;
        this.unitHeight = 1.0f;
        this.bounds = new RectF();
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Center alignment makes every drawText x value in onDraw the horizontal middle of the
        // label.
        paint.setTextAlign(Paint.Align.CENTER);
        this.textPaint = paint;
        this.iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke style with round caps and joins, used for the glide trail and the resize outline.
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint = paint2;
        this.tempRect = new RectF();
        Typeface create = Typeface.create("sans-serif", Typeface.NORMAL);
        this.regularTypeface = create;
        Typeface create2 = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        this.mediumTypeface = create2;
        // A factor of 1.6 gives 1-(1-t)^3.2, which eases the press fade and the popup growth.
        this.interpolator = new DecelerateInterpolator(1.6f);
        this.cornerRadius = 8.0f;
        this.keyReleaseTimes = new HashMap<>();
        this.activePointers = new LinkedHashMap<>();
        this.handleRects = new HashMap<>();
    }

    /**
     * Clears pointers before rebuilding, because active PointerStates hold KeyTrails and modes
     * that belong to the old layout.
     */
    public final void setLayout(KeyIndex newLayout) {
        this.layout = newLayout;
        clearPointers();
        updateLayout();
        invalidate();
    }

    /**
     * The old height is compared before the field is replaced. Only a height change needs
     * requestLayout, because onMeasure takes its height from config. Geometry is always rebuilt,
     * since insets, gaps and one-handed mode can change without the height changing.
     */
    public final void setConfig(ViewConfig value) {
        boolean heightChanged = this.config.heightPx != value.heightPx;
        this.config = value;
        if (heightChanged) {
            requestLayout();
        }
        updateLayout();
        invalidate();
    }

    /**
     * A theme change affects only colors, so a redraw is enough and the geometry stays as it is.
     */
    public final void setTheme(KbTheme value) {
        this.theme = value;
        invalidate();
    }

    /**
     * Redraws only on a real change. The value selects uppercase labels, the shift key color and
     * the shift icon fill.
     */
    public final void setShift(ToggleState value) {
        if (this.shift != value) {
            this.shift = value;
            invalidate();
        }
    }

    public final void setMicActive(boolean value) {
        if (this.micActive != value) {
            this.micActive = value;
            invalidate();
        }
    }

    public final void setEnterLabel(String value) {
        this.enterLabel = value;
        invalidate();
    }

    public final void setSpaceLabel(String value) {
        this.spaceLabel = value;
        invalidate();
    }

    /**
     * Clearing pointers ends any key gesture in progress, so it does not carry over into resize
     * mode or back out of it.
     */
    public final void setResizeMode(boolean value) {
        this.resizeMode = value;
        clearPointers();
        invalidate();
    }

    public final ViewConfig getConfig() {
        return this.config;
    }

    public final String getEnterLabel() {
        return this.enterLabel;
    }

    public final KeyIndex getLayout() {
        return this.layout;
    }

    public final boolean getMicActive() {
        return this.micActive;
    }

    public final boolean getResizeMode() {
        return this.resizeMode;
    }

    public final ToggleState getShift() {
        return this.shift;
    }

    public final String getSpaceLabel() {
        return this.spaceLabel;
    }

    public final KbTheme getTheme() {
        return this.theme;
    }

    /**
     * Converts a dp count into pixels with the display density; at density 2.75, dp(4) is 11 px.
     */
    public final float dp(int i) {
        return i * getResources().getDisplayMetrics().density;
    }

    // Records a glide sample in key units and extends the drawn glide path.
    public final void addGlidePoint(PointerState pointer, float x, float y) {
        // trail holds the x values and points holds the y values, kept index-aligned. The pixel
        // Path is drawn live, while the unit coordinates are what onGlide receives.
        ArrayList<Float> trail = pointer.trail;
        boolean empty = trail.isEmpty();
        Path path = pointer.path;
        // The first sample starts the path with moveTo, and every later sample adds a line
        // segment.
        if (empty) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
        // Glide starts only on non-split layouts, so removing layoutX and alignOffset is enough to
        // match Key.cx units. For example, with layoutX 10, alignOffset 20 and unitWidth 50, x =
        // 130 becomes 2.0.
        trail.add(Float.valueOf((x - this.layoutX - this.alignOffset) / this.unitWidth));
        pointer.points.add(Float.valueOf((y - this.layoutY) / this.unitHeight));
    }

    /**
     * Cancels all three posted runnables of each pointer. A pointer in delete or select mode also
     * gets the same flush or finishGesture call that its release would make, so those gestures are
     * closed out before the map is emptied.
     */
    public final void clearPointers() {
        LinkedHashMap<Integer, PointerState> pointers = this.activePointers;
        for (PointerState pointer : pointers.values()) {
            removeCallbacks(pointer.timer);
            removeCallbacks(pointer.repeatTask);
            removeCallbacks(pointer.deleteTask);
            if (pointer.mode == TouchMode.DELETE) {
                this.listener.flush();
            }
            if (pointer.mode == TouchMode.SELECT) {
                this.listener.finishGesture();
            }
        }
        pointers.clear();
        invalidate();
    }

    /**
     * Called for every move and once more with the release position before commit. The previous
     * position is kept for the delete jitter check. A pointer without a key still stores its
     * position but does nothing else.
     */
    public final void updatePointer(PointerState pointer, float x, float y) {
        float prevX = pointer.currentX;
        float prevY = pointer.currentY;
        pointer.currentX = x;
        pointer.currentY = y;
        KeyTrail trail = pointer.key;
        Key key = trail != null ? trail.key : null;
        if (key == null) {
            return;
        }
        float startX = pointer.startX;
        float dx = x - startX;
        float startY = pointer.startY;
        float dy = y - startY;
        float distance = (float) Math.hypot(dx, dy);
        Runnable timer = pointer.timer;
        // The moved flag is set once, after 0.3 units of travel; with unitWidth 60 that is 18 px.
        // Only a normal-mode pointer has its long-press timer cancelled here.
        if (!pointer.moved && distance > this.unitWidth * 0.3f) {
            pointer.moved = true;
            if (pointer.mode == TouchMode.NORMAL) {
                removeCallbacks(timer);
            }
        }
        Runnable deleteTask = pointer.deleteTask;
        // Dispatches on TouchMode ordinals, so the case numbers depend on the declared order of
        // the TouchMode constants.
        switch (pointer.mode.ordinal()) {
            case 0: {
                // NORMAL: decide whether the touch turns into a cursor, delete or glide gesture.
                KeyType type = key.type;
                if (type == KeyType.SPACE) {
                    ViewConfig cfg = this.config;
                    // Space becomes a cursor drag after 0.35 units, or a selection when the press
                    // was locked by a quick second tap and spaceSelect is on. The anchor is reset
                    // to the current point so that cursor steps count from here.
                    if (cfg.spaceCursor && distance > this.unitWidth * 0.35f) {
                        TouchMode mode = pointer.locked && cfg.spaceSelect ? TouchMode.SELECT : TouchMode.CURSOR;
                        pointer.mode = mode;
                        if (mode == TouchMode.SELECT) {
                            this.listener.startSelection();
                        }
                        pointer.anchorX = x;
                        pointer.anchorY = y;
                        removeCallbacks(timer);
                        invalidate();
                        // This break leaves the whole switch, so the delete and glide checks below
                        // are skipped once a cursor mode starts.
                        break;
                    }
                }
                if (type == KeyType.CHAR || type == KeyType.BACKSPACE) {
                    ViewConfig cfg = this.config;
                    // Delete needs a leftward drag of at least 0.8 units times deleteScale
                    // that is mostly horizontal, with |dx| more than 1.8 times |dy|. With glide on, a
                    // letter key of a non-split layout leaves long swipes to the glide check below.
                    boolean glides = cfg.glide && key.isLetterKey() && this.layout != null && !this.layout.split;
                    if (cfg.swipeLeftDelete && cfg.swipeLeftChars && !glides
                            && dx < -this.unitWidth * 0.8f * cfg.deleteScale && Math.abs(dx) > Math.abs(dy) * 1.8f) {
                        pointer.mode = TouchMode.DELETE;
                        removeCallbacks(timer);
                        // The anchor sits exactly at the trigger distance, 0.8 units times
                        // deleteScale left of the start, so the delete case counts one character
                        // at the trigger point and more as the drag goes further left.
                        pointer.anchorX = startX - this.unitWidth * 0.8f * this.config.deleteScale;
                        pointer.deleteCount = 1;
                        updateDeleteCount(pointer);
                        // The deleteTask runs after 600 ms unless movement reposts it; see the
                        // delete case below.
                        postDelayed(deleteTask, 600L);
                        invalidate();
                        break;
                    }
                }
                if (this.config.glide && key.isLetterKey()) {
                    KeyIndex index = this.layout;
                    // Glide needs a single active pointer, a non-split layout and more than 1.1
                    // units of travel. The start point is added first so the path begins where the
                    // finger landed.
                    if (index != null && !index.split && this.activePointers.size() == 1
                            && distance > this.unitWidth * 1.1f) {
                        pointer.mode = TouchMode.GLIDE;
                        removeCallbacks(timer);
                        addGlidePoint(pointer, startX, startY);
                        addGlidePoint(pointer, x, y);
                        invalidate();
                        break;
                    }
                }
                // A moved normal touch redraws so the key popup, which is drawn only while moved
                // is false, goes away.
                if (pointer.moved) {
                    invalidate();
                }
                break;
            }
            case 1: {
                // POPUP: track the highlighted candidate.
                int selected = RangesKt.coerceAtMost(
                        (int) (float) Math.floor((x - pointer.layoutX) / pointer.unitWidth),
                        pointer.candidates.size() - 1);
                if (selected != pointer.pointerIndex) {
                    pointer.pointerIndex = selected;
                    invalidate();
                }
                break;
            }
            case 2:
            case 3: {
                // CURSOR / SELECT: move the cursor one step per threshold crossed.
                float stepX = this.unitWidth * 0.38f;
                float stepY = this.unitHeight * 0.8f;
                int stepsX = (int) ((x - pointer.anchorX) / stepX);
                int stepsY = (int) ((y - pointer.anchorY) / stepY);
                if (stepsX != 0) {
                    this.listener.moveCursor(stepsX, 0, pointer.mode == TouchMode.SELECT);
                    pointer.anchorX = stepsX * stepX + pointer.anchorX;
                }
                if (stepsY != 0) {
                    this.listener.moveCursor(0, stepsY, pointer.mode == TouchMode.SELECT);
                    pointer.anchorY = stepsY * stepY + pointer.anchorY;
                }
                break;
            }
            case 4: {
                // DELETE: the drag distance sets how many characters are removed.
                int count = (int) (float) Math.floor(
                        (pointer.anchorX - x) / (this.unitWidth * 0.65f * this.config.deleteScale)) + 1;
                if (count < 0) {
                    count = 0;
                }
                int current = pointer.deleteCount;
                if (count != current) {
                    // Dragging back also drops repeatCount, so the reported total follows the
                    // finger down instead of staying raised.
                    if (count < current) {
                        pointer.repeatCount = 0;
                    }
                    pointer.deleteCount = count;
                    updateDeleteCount(pointer);
                }
                // Only movement of more than 1 px reposts the 600 ms deleteTask, so holding the
                // finger still lets it run.
                if (!(Math.abs(x - prevX) > 1.0f) && !(Math.abs(y - prevY) > 1.0f)) {
                    break;
                }
                removeCallbacks(deleteTask);
                postDelayed(deleteTask, 600L);
                break;
            }
            case 5:
            case 7:
                break;
            case 6:
                // GLIDE
                addGlidePoint(pointer, x, y);
                invalidate();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Reports deleteCount plus repeatCount, clamped at zero, and calls the listener only when the
     * total differs from the last value sent.
     */
    public final void updateDeleteCount(PointerState pointer) {
        int total = pointer.deleteCount + pointer.repeatCount;
        if (total < 0) {
            total = 0;
        }
        if (total != pointer.reportedCount) {
            pointer.reportedCount = total;
            this.listener.setDeleteCount(total);
        }
    }

    /**
     * Classifies the start-to-current offset, with both axes measured in unit widths. Within 0.55
     * units on both axes it is a tap; otherwise the larger axis decides, and a tie counts as
     * horizontal. With unitWidth 60, dx 40 and dy -50 give 0.67 and -0.83, so the result is
     * SWIPE_UP.
     */
    public final void commitKey(PointerState pointer, KeyTrail trail) {
        Key key = trail.key;
        float startX = pointer.startX;
        float startY = pointer.startY;
        float dx = (pointer.currentX - startX) / this.unitWidth;
        float dy = (pointer.currentY - startY) / this.unitWidth;
        GestureType gesture;
        if (Math.abs(dx) < 0.55f && Math.abs(dy) < 0.55f) {
            gesture = GestureType.TAP;
        } else if (Math.abs(dx) >= Math.abs(dy)) {
            gesture = dx < 0.0f ? GestureType.SWIPE_LEFT : GestureType.SWIPE_RIGHT;
        } else if (dy < 0.0f) {
            gesture = GestureType.SWIPE_UP;
        } else {
            gesture = GestureType.SWIPE_DOWN;
        }
        // Key coordinates come from the start point rather than the release point, so typed
        // positions reflect where the finger landed.
        Pair<Float, Float> coords = mapToKeyCoords(trail, startX, startY);
        float keyX = coords.getFirst().floatValue();
        float keyY = coords.getSecond().floatValue();
        KeyType type = key.type;
        switch (type.ordinal()) {
            case 0: {
                // CHAR
                String label = key.label;
                // A swipe up on a letter key types its label with the last argument true; every
                // other typed label passes false.
                if (gesture == GestureType.SWIPE_UP && this.config.swipeUpCaps && key.isLetterKey()) {
                    this.listener.typeLabel(label, keyX, keyY, true);
                } else {
                    if (gesture == GestureType.SWIPE_DOWN && this.config.swipeDownSymbol) {
                        String secondary = key.secondary;
                        if (secondary != null) {
                            this.listener.typeLabel(secondary, keyX, keyY, false);
                            return;
                        }
                    }
                    // With swipeLeftDelete on, a left swipe deletes instead of typing: one
                    // character through setDeleteCount(1) and flush when swipeLeftChars is on, a
                    // word otherwise. With swipeLeftDelete off it falls through and types the
                    // label.
                    if (gesture == GestureType.SWIPE_LEFT) {
                        ViewConfig cfg = this.config;
                        if (cfg.swipeLeftDelete) {
                            if (cfg.swipeLeftChars) {
                                this.listener.setDeleteCount(1);
                                this.listener.flush();
                                return;
                            }
                            this.listener.deleteWord();
                            return;
                        }
                    }
                    if (gesture == GestureType.SWIPE_RIGHT && this.config.swipeRightRestore) {
                        this.listener.undoDelete();
                    } else {
                        this.listener.typeLabel(label, keyX, keyY, false);
                    }
                }
                break;
            }
            case 1:
                // SPACE
                this.listener.pressKey(KeyType.SPACE);
                break;
            case 2:
                // BACKSPACE
                if (gesture == GestureType.SWIPE_LEFT) {
                    this.listener.deleteWord();
                } else {
                    this.listener.pressKey(KeyType.BACKSPACE);
                }
                break;
            default:
                // Every other key type is passed to the listener as its KeyType.
                this.listener.pressKey(type);
                break;
        }
    }

    // Converts a view position into layout units relative to the given key.
    public final Pair<Float, Float> mapToKeyCoords(KeyTrail trail, float x, float y) {
        float keyCx = trail.key.cx;
        // The offset from the KeyTrail's pixel center is added to the Key's unit center, so split
        // cluster offsets drop out. With trail.cx 300, key.cx 5.5, unitWidth 50 and x 310 the
        // result is 5.7.
        Float keyX = (x - trail.cx) / this.unitWidth + keyCx;
        float keyCy = trail.key.cy;
        Float keyY = (y - trail.cy) / this.unitHeight + keyCy;
        return new Pair<>(keyX, keyY);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Clearing pointers first removes any posted runnables and closes open delete or select
        // gestures before the view leaves the window.
        clearPointers();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateLayout();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the spec size whatever its mode; height is always config.heightPx, which is
        // why setConfig calls requestLayout when that value changes.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), this.config.heightPx);
    }

    /**
     * Does nothing until a layout exists and the view has a size, in which case keys keeps its
     * previous list.
     */
    public final void updateLayout() {
        KeyIndex index = this.layout;
        if (index == null) {
            return;
        }
        if (getWidth() != 0 && getHeight() != 0) {
            float pad = dp(4);
            float vPad = dp(4);
            // left is the left inset as a fraction of the width plus a 4 dp pad. available is the
            // width between both insets, and minWidth removes the pad on both sides.
            float left = getWidth() * this.config.insetLeft + pad;
            float totalWidth = getWidth();
            ViewConfig cfg = this.config;
            float available = (1.0f - cfg.insetLeft - cfg.insetRight) * totalWidth;
            float minWidth = available - pad * 2;
            boolean oneHandedOff = "off".equals(cfg.oneHanded);
            boolean split = index.split;
            // One-handed mode is any value other than "off"; it shrinks non-split layouts to 80%
            // and shifts them right only for "right". A minWidth of 1000 becomes 800 with left
            // moved 200 px. Split layouts ignore the setting.
            if (!oneHandedOff && !split) {
                float alt = 0.8f * minWidth;
                if ("right".equals(this.config.oneHanded)) {
                    left += minWidth - alt;
                }
                minWidth = alt;
            }
            boolean hexLayout = index.shape == KeyShape.HEX;
            float innerHeight = getHeight() - 2 * vPad;
            this.bounds.set(left, vPad, left + minWidth, vPad + innerHeight);
            float rows = index.rows;
            // Hex rows are staggered, so the height is shared among rows plus a third of a row,
            // and layoutY drops by a sixth of a row. For example, innerHeight 400 with 4 rows
            // gives a row height of 400/4.333, about 92.3.
            float unitH = innerHeight / (hexLayout ? rows + 0.33333334f : rows);
            this.unitHeight = unitH;
            this.layoutY = vPad + (hexLayout ? unitH / 6.0f : 0.0f);
            float widthUnitsNeeded = index.columns;
            float maxUnitW = minWidth / widthUnitsNeeded;
            float heightUnitsNeeded;
            if (hexLayout) {
                // The hex scaling changes only the local unitH used to cap the width; the
                // unitHeight field keeps the unscaled row height.
                unitH *= 1.1547f;
                heightUnitsNeeded = 1.12f;
            } else {
                heightUnitsNeeded = 1.35f;
            }
            // Units are square-ish: the width is the smaller of what fits across and 1.35 (rect)
            // or 1.12 (hex) times the row height. For example, minWidth 1000, columns 10 and unitH
            // 50 give min(100, 67.5) = 67.5.
            float unitW = Math.min(maxUnitW, unitH * heightUnitsNeeded);
            this.unitWidth = unitW;
            // In a split layout, slack is spent per cluster: RIGHT keys move by the whole slack to
            // reach the right edge, CENTER keys by half, and the rest stay at the left.
            float slackX = minWidth - widthUnitsNeeded * unitW;
            this.layoutX = left;
            float halfSlack = slackX / 2.0f;
            this.alignOffset = halfSlack;
            float gapPx = this.config.keyGapPx;
            // The radius is 20% of the smaller unit side, with a minimum of 4 dp. A 60 by 50 px
            // unit gives 10 px, raised to 12 px at density 3.
            this.cornerRadius = CommonUtilKt.coerceAtLeast(Math.min(unitW, this.unitHeight) * 0.2f, dp(4));
            // Hex keys are drawn as paths, so their corners are rounded by a path effect; rect
            // keys use drawRoundRect and clear it. The shadow paint copies the same effect.
            this.fillPaint.setPathEffect(hexLayout ? new CornerPathEffect(this.cornerRadius) : null);
            this.shadowPaint.setPathEffect(this.fillPaint.getPathEffect());
            ArrayList<Key> keys2 = index.keys;
            ArrayList<KeyTrail> arrayList = new ArrayList<>(keys2.size());
            for (Key key : keys2) {
                float offX;
                if (!split) {
                    offX = this.alignOffset;
                } else {
                    Cluster cluster = key.cluster;
                    offX = cluster == Cluster.RIGHT ? slackX : cluster == Cluster.CENTER ? halfSlack : 0.0f;
                }
                // Pixel center of the key; the key gap comes off the width and height so
                // neighbours stay apart.
                float x1 = this.layoutX + offX + key.cx * this.unitWidth;
                float y1 = key.cy * this.unitHeight + this.layoutY;
                float w = key.width * this.unitWidth - gapPx;
                KeyTrail keyTrail;
                if (hexLayout) {
                    // Rows are one unitHeight apart, but a hex is unitHeight/0.75 tall, so
                    // adjacent rows overlap by the quarter-height points at h/4 and interlock.
                    float h = this.unitHeight / 0.75f - 1.15f * gapPx;
                    int half = key.half;
                    // Half keys are shifted up or down by a quarter row.
                    float cenY;
                    if (half == 1) {
                        cenY = this.unitHeight * 0.25f + y1;
                    } else if (half == 2) {
                        cenY = y1 - this.unitHeight * 0.25f;
                    } else {
                        cenY = y1;
                    }
                    // Pointy-top hexagon, traced clockwise from the top vertex around the six
                    // corners.
                    Path path = new Path();
                    float halfH = h / 2;
                    float top = cenY - halfH;
                    path.moveTo(x1, top);
                    float halfW = w / 2;
                    float right = x1 + halfW;
                    float q = h / 4;
                    float upper = cenY - q;
                    path.lineTo(right, upper);
                    float lower = q + cenY;
                    path.lineTo(right, lower);
                    float bottom = cenY + halfH;
                    path.lineTo(x1, bottom);
                    float left2 = x1 - halfW;
                    path.lineTo(left2, lower);
                    path.lineTo(left2, upper);
                    path.close();
                    RectF visibleBounds;
                    // Half keys get a clip rectangle: half 1 is pushed down and keeps only its
                    // upper part, half 2 is pushed up and keeps its lower part, with half a gap
                    // left at the cut.
                    if (half == 1) {
                        visibleBounds = new RectF(x1 - w, cenY - h, x1 + w, cenY - gapPx / 2);
                    } else if (half == 2) {
                        visibleBounds = new RectF(x1 - w, gapPx / 2 + cenY, x1 + w, cenY + h);
                    } else {
                        visibleBounds = null;
                    }
                    // A half key's hit box is the hex box limited to its visible part, and its
                    // stored height is halfH instead of h.
                    RectF hitBounds = visibleBounds != null
                            ? new RectF(left2, Math.max(top, visibleBounds.top), right, Math.min(bottom, visibleBounds.bottom))
                            : new RectF(left2, y1 - halfH, right, y1 + halfH);
                    keyTrail = new KeyTrail(key, path, hitBounds, x1, y1, w, visibleBounds != null ? halfH : h,
                            visibleBounds);
                } else {
                    // Rect keys have no path; their bounds are the unit cell minus the gap, drawn
                    // by drawRoundRect.
                    float h = this.unitHeight - gapPx;
                    float halfW = w / 2;
                    float halfH = h / 2;
                    keyTrail = new KeyTrail(key, (Path) null,
                            new RectF(x1 - halfW, y1 - halfH, halfW + x1, y1 + halfH), x1, y1, w, h, (RectF) null);
                }
                arrayList.add(keyTrail);
            }
            // The list is replaced as a whole rather than edited in place.
            this.keys = arrayList;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // One timestamp is shared by every animation in this frame, so they all stay in step.
        long now = SystemClock.uptimeMillis();
        canvas.drawColor(this.theme.background);
        // Keys currently held down. Cursor and select pointers are left out, so the space bar does
        // not look pressed while it moves the cursor.
        HashMap<Key, Long> activeKeys = new HashMap<>();
        LinkedHashMap<Integer, PointerState> pointers = this.activePointers;
        for (PointerState pointer : pointers.values()) {
            TouchMode mode = pointer.mode;
            if (mode != TouchMode.CURSOR && mode != TouchMode.SELECT) {
                KeyTrail keyTrail = pointer.key;
                if (keyTrail != null) {
                    activeKeys.put(keyTrail.key, pointer.startTime);
                }
            }
        }
        float smallerSide = Math.min(this.unitWidth, this.unitHeight);
        boolean animating = false;
        for (KeyTrail trail : (List<KeyTrail>) this.keys) {
            Key key = trail.key;
            float pressIntensity;
            if (activeKeys.containsKey(key)) {
                pressIntensity = 1.0f;
            } else {
                HashMap<Key, Long> releaseTimes = this.keyReleaseTimes;
                Long releaseTime = releaseTimes.get(key);
                if (releaseTime != null) {
                    // After release the press fades over 170 ms. At 85 ms progress is 0.5, the
                    // interpolator gives about 0.89, and the intensity is about 0.11.
                    float progress = (now - releaseTime.longValue()) / 170.0f;
                    if (!(progress >= 1.0f)) {
                        pressIntensity = 1.0f - this.interpolator.getInterpolation(progress);
                        animating = true;
                    } else {
                        // Finished fades are removed, so the map holds only keys that are still
                        // animating.
                        releaseTimes.remove(key);
                        pressIntensity = 0.0f;
                    }
                } else {
                    pressIntensity = 0.0f;
                }
            }
            KeyType type = key.type;
            int bgColor;
            if (type == KeyType.ENTER) {
                bgColor = this.theme.accent;
            } else if (type == KeyType.SPACE) {
                bgColor = this.theme.keySpace;
            } else if (type == KeyType.SHIFT && this.shift != ToggleState.OFF) {
                bgColor = this.theme.keyPressed;
            } else if (type == KeyType.MIC && this.micActive) {
                bgColor = this.theme.accent;
            } else if (type == KeyType.CHAR) {
                bgColor = this.theme.key;
            } else {
                bgColor = this.theme.keyFunction;
            }
            // Enter uses its accent darkened to three quarters while pressed.
            int pressed;
            if (type == KeyType.ENTER) {
                int accent = this.theme.accent;
                // For example, a red channel of 200 becomes 150. Alpha is always forced opaque.
                pressed = 0xff000000 | (accent >> 16 & 0xff) * 3 / 4 << 16 | (accent >> 8 & 0xff) * 3 / 4 << 8
                        | (accent & 0xff) * 3 / 4;
            } else {
                pressed = this.theme.keyPressed;
            }
            int color;
            if (pressIntensity <= 0.0f) {
                color = bgColor;
            } else if (!(pressIntensity >= 1.0f)) {
                // Blend each channel from the idle color toward the pressed color; alpha goes toward opaque.
                int red = bgColor >> 16 & 0xff;
                int green = bgColor >> 8 & 0xff;
                int blue = bgColor & 0xff;
                int alpha = bgColor >>> 24;
                // Pressed alpha is ignored and alpha always rises toward 255. At intensity 0.5, an
                // idle blue of 40 and a pressed blue of 120 give 80.
                color = (int) (((pressed & 0xff) - blue) * pressIntensity + blue)
                        | ((int) (((pressed >> 16 & 0xff) - red) * pressIntensity + red) << 16
                        | (int) ((255 - alpha) * pressIntensity + alpha) << 24
                        | (int) (((pressed >> 8 & 0xff) - green) * pressIntensity + green) << 8);
            } else {
                color = pressed;
            }

            // A held key shrinks by up to 5% around its center. The half-key clip is applied
            // inside the same scale, so it shrinks with the key.
            float scale = 1.0f - pressIntensity * 0.05f;
            canvas.save();
            float cx = trail.cx;
            float cy = trail.cy;
            canvas.scale(scale, scale, cx, cy);
            RectF clip = trail.clip;
            if (clip != null) {
                canvas.clipRect(clip);
            }

            this.shadowPaint.setColor(this.theme.shadow);
            canvas.save();
            // The shadow is the same shape moved down 1.2 dp; restoring before the fill keeps the
            // key face in place.
            canvas.translate(0.0f, getResources().getDisplayMetrics().density * 1.2f);
            RectF buttonBounds = trail.bounds;
            Path shapePath = trail.path;
            if (shapePath != null) {
                canvas.drawPath(shapePath, this.shadowPaint);
            } else {
                float fl = this.cornerRadius;
                canvas.drawRoundRect(buttonBounds, fl, fl, this.shadowPaint);
            }
            canvas.restore();

            this.fillPaint.setColor(color);
            this.fillPaint.setStyle(Paint.Style.FILL);
            if (shapePath != null) {
                canvas.drawPath(shapePath, this.fillPaint);
            } else {
                float fl2 = this.cornerRadius;
                canvas.drawRoundRect(buttonBounds, fl2, fl2, this.fillPaint);
            }

            int textColor;
            // Enter and an active mic sit on the accent color, so their text and icons are white.
            if (type != KeyType.ENTER && (type != KeyType.MIC || !this.micActive)) {
                textColor = this.theme.text;
            } else {
                // white
                textColor = -1;
            }
            this.iconPaint.setColor(textColor);
            // Icons are 0.46 of the smaller unit side, times labelScale.
            float iconSize = this.config.labelScale * (0.46f * smallerSide);
            KeyShape keyShape = key.shape;
            String baseLabel = key.label;
            switch (type.ordinal()) {
                case 0: {
                    // CHAR
                    if (this.shift != ToggleState.OFF && key.isLetterKey()) {
                        baseLabel = baseLabel.toUpperCase(Locale.ROOT);
                    }
                    this.textPaint.setColor(textColor);
                    this.textPaint.setTypeface(this.regularTypeface);
                    // Multi-character labels use a smaller size, 0.32 instead of 0.43 of the
                    // smaller unit side.
                    this.textPaint.setTextSize(smallerSide * (baseLabel.length() > 1 ? 0.32f : 0.43f) * this.config.labelScale);
                    int half = key.half;
                    float keyWidth = trail.width;
                    String secondary = key.secondary;
                    if (half != 0) {
                        // When a secondary is present, a half key shows its label shifted left by
                        // 10% of the width and the secondary to the right at a smaller size.
                        float labelX = secondary != null ? cx - 0.1f * keyWidth : cx;
                        float halfTextSize = 0.36f * smallerSide;
                        this.textPaint.setTextSize(this.config.labelScale * halfTextSize);
                        canvas.drawText(baseLabel, labelX,
                                cy - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
                        if (secondary != null) {
                            this.textPaint.setTextSize(0.27f * smallerSide * this.config.labelScale);
                            canvas.drawText(secondary, keyWidth * 0.17f + cx,
                                    cy - (this.textPaint.ascent() + this.textPaint.descent()) / 2 - 0.05f * smallerSide,
                                    this.textPaint);
                        }
                    } else {
                        // ascent is negative, so subtracting half of ascent plus descent puts the
                        // glyphs' middle on cy. With ascent -30 and descent 8 the baseline is cy +
                        // 11.
                        canvas.drawText(baseLabel, cx,
                                cy - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
                    }
                    // On full keys the secondary appears as a small dim hint toward the upper
                    // right, placed slightly closer to the center on hex keys.
                    if (half == 0 && this.config.showSecondary && secondary != null) {
                        this.textPaint.setColor(this.theme.textDim);
                        this.textPaint.setTextSize(0.19f * smallerSide * this.config.labelScale);
                        float hintX = keyWidth * (keyShape == KeyShape.HEX ? 0.21f : 0.3f) + cx;
                        float hintY = cy - trail.height * (keyShape == KeyShape.HEX ? 0.17f : 0.25f);
                        canvas.drawText(secondary, hintX,
                                hintY - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
                    }
                    break;
                }
                case 1:
                    // SPACE
                    if (this.spaceLabel.length() > 0 && keyShape == KeyShape.RECT) {
                        this.textPaint.setColor(this.theme.textDim);
                        this.textPaint.setTypeface(this.regularTypeface);
                        this.textPaint.setTextSize(smallerSide * 0.25f * this.config.labelScale);
                        canvas.drawText(this.spaceLabel, cx,
                                cy - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
                    }
                    break;
                case 2:
                    // BACKSPACE
                    IconDrawer.drawBackspace(canvas, cx, cy, iconSize, this.iconPaint);
                    break;
                case 3: {
                    // ENTER: custom label, or a return arrow drawn in place.
                    String enter = this.enterLabel;
                    if (enter == null) {
                        // The return arrow is a stroke down the right side that turns left along
                        // the base, then a separate arrowhead at the left end. The shared
                        // IconDrawer.path is reset before each part.
                        IconDrawer.applyStrokeStyle(this.iconPaint, iconSize);
                        float armX = iconSize * 0.45f;
                        float armY = iconSize * 0.32f;
                        Path path = IconDrawer.path;
                        path.reset();
                        float rightX = cx + armX;
                        path.moveTo(rightX, cy - armY);
                        float baseY = 0.35f * armY + cy;
                        path.lineTo(rightX, baseY);
                        float leftX = cx - armX;
                        path.lineTo(leftX, baseY);
                        canvas.drawPath(path, this.iconPaint);
                        path.reset();
                        float headX = cx - armX * 0.45f;
                        path.moveTo(headX, cy - 0.25f * armY);
                        path.lineTo(leftX, baseY);
                        path.lineTo(headX, armY * 0.95f + cy);
                        canvas.drawPath(path, this.iconPaint);
                        break;
                    }
                    this.textPaint.setColor(textColor);
                    this.textPaint.setTypeface(this.mediumTypeface);
                    this.textPaint.setTextSize(smallerSide * 0.25f * this.config.labelScale);
                    canvas.drawText(enter, cx, cy - (this.textPaint.ascent() + this.textPaint.descent()) / 2,
                            this.textPaint);
                    break;
                }
                case 4: {
                    // SHIFT: arrow outline, filled when active, underlined when locked.
                    ToggleState state = this.shift;
                    // OFF draws an outline, any other state fills the arrow, and LOCKED also adds
                    // a bar below it.
                    boolean filled = state != ToggleState.OFF;
                    boolean locked = state == ToggleState.LOCKED;
                    IconDrawer.applyStrokeStyle(this.iconPaint, iconSize);
                    float halfSize = iconSize * 0.5f;
                    Path path = IconDrawer.path;
                    path.reset();
                    path.moveTo(cx, cy - halfSize);
                    float wingX = 0.9f * halfSize;
                    float shoulderY = 0.05f * halfSize + cy;
                    path.lineTo(cx + wingX, shoulderY);
                    float stemX = 0.42f * halfSize;
                    float stemRight = cx + stemX;
                    path.lineTo(stemRight, shoulderY);
                    float stemBottom = 0.62f * halfSize + cy;
                    path.lineTo(stemRight, stemBottom);
                    float stemLeft = cx - stemX;
                    path.lineTo(stemLeft, stemBottom);
                    path.lineTo(stemLeft, shoulderY);
                    path.lineTo(cx - wingX, shoulderY);
                    path.close();
                    if (filled) {
                        this.iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    }
                    canvas.drawPath(path, this.iconPaint);
                    if (locked) {
                        this.iconPaint.setStyle(Paint.Style.STROKE);
                        float barY = halfSize * 0.95f + cy;
                        canvas.drawLine(stemLeft, barY, stemRight, barY, this.iconPaint);
                    }
                    // iconPaint is shared by all keys, so its style goes back to STROKE and later
                    // icons are not filled.
                    this.iconPaint.setStyle(Paint.Style.STROKE);
                    break;
                }
                case 5:
                case 6:
                case 7:
                    // These key types show their label as text in the medium typeface.
                    this.textPaint.setColor(textColor);
                    this.textPaint.setTypeface(this.mediumTypeface);
                    this.textPaint.setTextSize(smallerSide * 0.25f * this.config.labelScale);
                    canvas.drawText(baseLabel, cx, cy - (this.textPaint.ascent() + this.textPaint.descent()) / 2,
                            this.textPaint);
                    break;
                case 8:
                    IconDrawer.drawEmoji(canvas, cx, cy, iconSize, this.iconPaint);
                    break;
                case 9:
                    // MIC
                    IconDrawer.drawMicrophone(canvas, trail.cx, trail.cy, iconSize, this.iconPaint, this.micActive);
                    break;
                case 10:
                    IconDrawer.drawClipboard(canvas, cx, cy, iconSize, this.iconPaint);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            canvas.restore();
        }

        PointerState glide = null;
        // Only the first glide pointer found is drawn live, using its pixel path.
        for (PointerState pointer : pointers.values()) {
            if (pointer.mode == TouchMode.GLIDE) {
                glide = pointer;
                break;
            }
        }
        Paint stroke = this.strokePaint;
        if (glide != null) {
            stroke.setColor(this.theme.accent);
            // The live trail uses the accent color at alpha 190 of 255.
            stroke.setAlpha(190);
            stroke.setStrokeWidth(dp(5));
            canvas.drawPath(glide.path, stroke);
        }

        // The finished glide path fades out after release.
        Path fading = this.trailPath;
        if (fading != null) {
            // Alpha falls linearly from 190 over 260 ms; at 130 ms it is 95. Once the fade is over
            // the path is dropped.
            float progress = (now - this.trailStartTime) / 260.0f;
            if (progress >= 1.0f) {
                this.trailPath = null;
            } else {
                stroke.setColor(this.theme.accent);
                stroke.setAlpha((int) ((1.0f - progress) * 190));
                stroke.setStrokeWidth(dp(5));
                canvas.drawPath(fading, stroke);
                animating = true;
            }
        }

        // A magnified label appears above each unmoved normal-mode press on a CHAR key. It grows
        // over 90 ms from 70% to full size, anchored at its bottom center, and is at least 40 dp
        // or 1.2 key widths wide. It is one row tall plus a tenth, sits 6 dp above the key, and is
        // clamped to the top of the view.
        if (this.config.keyPopup) {
            for (PointerState pointer2 : pointers.values()) {
                KeyTrail pressedTrail = pointer2.key;
                if (pressedTrail != null && pointer2.mode == TouchMode.NORMAL
                        && pressedTrail.key.type == KeyType.CHAR && !pointer2.moved) {
                    float progress = (now - pointer2.startTime) / 90.0f;
                    if (progress > 1.0f) {
                        progress = 1.0f;
                    }
                    if (progress < 1.0f) {
                        animating = true;
                    }
                    float scale = this.interpolator.getInterpolation(progress);
                    float width = Math.max(pressedTrail.width * 1.2f, dp(40));
                    float hGap = this.unitHeight * 1.1f;
                    float top = pressedTrail.bounds.top - hGap - dp(6);
                    if (top < 0.0f) {
                        top = 0.0f;
                    }
                    float sScale = scale * 0.3f + 0.7f;
                    canvas.save();
                    float bottom = hGap + top;
                    float popupCx = pressedTrail.cx;
                    canvas.scale(sScale, sScale, popupCx, bottom);
                    float halfWidth = width / 2;
                    this.tempRect.set(popupCx - halfWidth, top, popupCx + halfWidth, bottom);
                    // Popups are round rects, so the hex path effect is removed from the shared
                    // fillPaint and put back afterwards for the next frame's keys.
                    this.fillPaint.setPathEffect(null);
                    this.fillPaint.setColor(this.theme.shadow);
                    this.tempRect.offset(0.0f, dp(2));
                    float pr = this.cornerRadius * 1.4f;
                    canvas.drawRoundRect(this.tempRect, pr, pr, this.fillPaint);
                    this.tempRect.offset(0.0f, -dp(2));
                    this.fillPaint.setColor(this.theme.popup);
                    float pr2 = this.cornerRadius * 1.4f;
                    canvas.drawRoundRect(this.tempRect, pr2, pr2, this.fillPaint);
                    KeyIndex keyIndex = this.layout;
                    if ((keyIndex != null ? keyIndex.shape : null) == KeyShape.HEX) {
                        this.fillPaint.setPathEffect(new CornerPathEffect(this.cornerRadius));
                    }
                    Key popupKey = pressedTrail.key;
                    String pLabel;
                    if (this.shift != ToggleState.OFF && popupKey.isLetterKey()) {
                        pLabel = popupKey.label.toUpperCase(Locale.ROOT);
                    } else {
                        pLabel = popupKey.label;
                    }
                    this.textPaint.setColor(this.theme.text);
                    this.textPaint.setTypeface(this.regularTypeface);
                    // Text alpha follows the growth and is reset to 255 afterwards, because
                    // textPaint is shared.
                    this.textPaint.setAlpha((int) (255 * scale));
                    this.textPaint.setTextSize(smallerSide * 0.6f * this.config.labelScale);
                    canvas.drawText(pLabel, this.tempRect.centerX(),
                            this.tempRect.centerY() - (this.textPaint.ascent() + this.textPaint.descent()) / 2,
                            this.textPaint);
                    this.textPaint.setAlpha(255);
                    canvas.restore();
                }
            }
        }

        PointerState activePointer = null;
        for (PointerState pointer3 : pointers.values()) {
            if (pointer3.mode == TouchMode.POPUP) {
                activePointer = pointer3;
                break;
            }
        }
        if (activePointer != null) {
            // The candidate bar grows from 85% to full size over 110 ms from popupStartTime,
            // anchored at its bottom center. It is as wide as the number of candidates times the
            // item width and 0.95 of a row tall.
            float progress = (now - activePointer.popupStartTime) / 110.0f;
            if (progress > 1.0f) {
                progress = 1.0f;
            }
            if (progress < 1.0f) {
                animating = true;
            }
            float scale = this.interpolator.getInterpolation(progress);
            List<String> candidates = activePointer.candidates;
            float itemW = activePointer.unitWidth;
            float bH = this.unitHeight * 0.95f;
            float scale2 = scale * 0.15f + 0.85f;
            canvas.save();
            canvas.scale(scale2, scale2, candidates.size() * itemW / 2.0f + activePointer.layoutX,
                    activePointer.layoutY + bH);
            float barLeft = activePointer.layoutX;
            this.tempRect.set(barLeft, activePointer.layoutY, candidates.size() * itemW + barLeft,
                    activePointer.layoutY + bH);
            this.fillPaint.setPathEffect(null);
            this.fillPaint.setColor(this.theme.shadow);
            this.tempRect.offset(0.0f, dp(2));
            float pr3 = this.cornerRadius * 1.4f;
            canvas.drawRoundRect(this.tempRect, pr3, pr3, this.fillPaint);
            this.tempRect.offset(0.0f, -dp(2));
            this.fillPaint.setColor(this.theme.popup);
            float pr4 = this.cornerRadius * 1.4f;
            canvas.drawRoundRect(this.tempRect, pr4, pr4, this.fillPaint);
            int index = 0;
            for (String candidate : candidates) {
                float x1 = index * itemW + activePointer.layoutX;
                if (index == activePointer.pointerIndex) {
                    this.fillPaint.setColor(this.theme.accent);
                    // The selected item gets an accent highlight inset 3 dp on every side, with
                    // white text.
                    this.tempRect.set(dp(3) + x1, dp(3) + activePointer.layoutY, x1 + itemW - dp(3),
                            activePointer.layoutY + bH - dp(3));
                    float fl = this.cornerRadius;
                    canvas.drawRoundRect(this.tempRect, fl, fl, this.fillPaint);
                }
                int itemColor;
                if (index == activePointer.pointerIndex) {
                    // white
                    itemColor = -1;
                } else {
                    itemColor = this.theme.text;
                }
                this.textPaint.setColor(itemColor);
                this.textPaint.setTypeface(this.regularTypeface);
                this.textPaint.setTextSize(0.44f * smallerSide * this.config.labelScale);
                String displayLabel = candidate;
                // Every candidate is uppercased while shift is on, whereas key labels are
                // uppercased only for letter keys.
                if (this.shift != ToggleState.OFF) {
                    displayLabel = candidate.toUpperCase(Locale.ROOT);
                }
                float labelY = bH / 2 + activePointer.layoutY;
                canvas.drawText(displayLabel, itemW / 2 + x1,
                        labelY - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
                index++;
            }
            KeyIndex keyIndex2 = this.layout;
            if ((keyIndex2 != null ? keyIndex2.shape : null) == KeyShape.HEX) {
                this.fillPaint.setPathEffect(new CornerPathEffect(this.cornerRadius));
            }
            canvas.restore();
        }

        if (this.resizeMode) {
            this.fillPaint.setPathEffect(null);
            // Dims the keyboard with the background color given a fixed translucent alpha, then
            // outlines the inset area.
            this.fillPaint.setColor(this.theme.background & 0xffffff | 0xb0000000);
            canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.fillPaint);
            float left = getWidth() * this.config.insetLeft;
            float right = (1.0f - this.config.insetRight) * getWidth();
            stroke.setColor(this.theme.accent);
            stroke.setAlpha(255);
            stroke.setStrokeWidth(dp(2));
            this.tempRect.set(dp(2) + left, dp(2), right - dp(2), getHeight() - dp(2));
            canvas.drawRoundRect(this.tempRect, dp(14), dp(14), stroke);
            this.fillPaint.setColor(this.theme.accent);
            float cx = (left + right) / 2;
            float cy = getHeight() / 2.0f;
            HashMap<GestureStage, RectF> handles = this.handleRects;
            // Each hit rectangle is larger than the bar drawn inside it; the top handle is 80 by
            // 28 dp around a 56 by 6 dp bar.
            RectF topHandle = new RectF(cx - dp(40), 0.0f, dp(40) + cx, dp(28));
            canvas.drawRoundRect(new RectF(cx - dp(28), dp(4), dp(28) + cx, dp(10)), dp(3), dp(3), this.fillPaint);
            handles.put(GestureStage.TOP, topHandle);
            RectF leftHandle = new RectF(left, cy - dp(44), dp(30) + left, dp(44) + cy);
            canvas.drawRoundRect(new RectF(dp(4) + left, cy - dp(28), dp(10) + left, dp(28) + cy), dp(3), dp(3),
                    this.fillPaint);
            handles.put(GestureStage.LEFT, leftHandle);
            RectF rightHandle = new RectF(right - dp(30), cy - dp(44), right, dp(44) + cy);
            canvas.drawRoundRect(new RectF(right - dp(10), cy - dp(28), right - dp(4), dp(28) + cy), dp(3), dp(3),
                    this.fillPaint);
            handles.put(GestureStage.RIGHT, rightHandle);
            float moveR = dp(26);
            handles.put(GestureStage.MOVE, new RectF(cx - moveR, cy - moveR, cx + moveR, cy + moveR));
            canvas.drawCircle(cx, cy, moveR, this.fillPaint);
            // white
            this.iconPaint.setColor(-1);
            float moveIconSize = moveR * 1.3f;
            IconDrawer.applyStrokeStyle(this.iconPaint, moveIconSize);
            float arm = 0.36f * moveIconSize;
            float arm2 = moveIconSize * 0.11f;
            canvas.drawLine(cx - arm, cy, cx + arm, cy, this.iconPaint);
            canvas.drawLine(cx, cy - arm, cx, cy + arm, this.iconPaint);
            // Arrow heads at the four ends of the move cross.
            Pair<Float, Float>[] directions = new Pair[4];
            Float one = 1.0f;
            Float zero = 0.0f;
            Float minusOne = -1.0f;
            directions[0] = new Pair<>(one, zero);
            directions[1] = new Pair<>(minusOne, zero);
            directions[2] = new Pair<>(zero, one);
            directions[3] = new Pair<>(zero, minusOne);
            for (Pair<Float, Float> dir : directions) {
                float dx = dir.getFirst().floatValue();
                float dy = dir.getSecond().floatValue();
                float tipX = dx * arm + cx;
                float tipY = dy * arm + cy;
                Path path2 = IconDrawer.path;
                path2.reset();
                float backX = dx * arm2;
                float baseX = tipX - backX;
                float backY = dy * arm2;
                float baseY = tipY - backY;
                path2.moveTo(baseX - backY, baseY - backX);
                path2.lineTo(tipX, tipY);
                path2.lineTo(baseX + backY, baseY + backX);
                canvas.drawPath(path2, this.iconPaint);
            }

            this.textPaint.setTypeface(this.mediumTypeface);
            this.textPaint.setTextSize(15.0f * getResources().getDisplayMetrics().density);
            float btnW = dp(84);
            float btnH = dp(36);
            float bY = getHeight() - btnH - dp(10);
            float btnBottom = bY + btnH;
            // Reset sits left of center and Done right of it. Both are also stored as handles, so
            // the touch code treats them as tap targets.
            RectF rectF = new RectF(cx - btnW - dp(8), bY, cx - dp(8), btnBottom);
            RectF rectF2 = new RectF(dp(8) + cx, bY, dp(8) + (btnW + cx), btnBottom);
            this.fillPaint.setColor(this.theme.keyFunction);
            float fl2 = btnH / 2;
            canvas.drawRoundRect(rectF, fl2, fl2, this.fillPaint);
            this.fillPaint.setColor(this.theme.accent);
            canvas.drawRoundRect(rectF2, fl2, fl2, this.fillPaint);
            this.textPaint.setColor(this.theme.text);
            canvas.drawText("Reset", rectF.centerX(),
                    rectF.centerY() - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
            // white
            this.textPaint.setColor(-1);
            canvas.drawText("Done", rectF2.centerX(),
                    rectF2.centerY() - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
            handles.put(GestureStage.RESET, rectF);
            handles.put(GestureStage.DONE, rectF2);
            this.textPaint.setColor(this.theme.textDim);
            this.textPaint.setTypeface(this.regularTypeface);
            this.textPaint.setTextSize(12.0f * getResources().getDisplayMetrics().density);
            canvas.drawText("Drag the edges to resize \u00b7 drag the center to move", cx, dp(44), this.textPaint);

            KeyIndex keyIndex3 = this.layout;
            if ((keyIndex3 != null ? keyIndex3.shape : null) == KeyShape.HEX) {
                this.fillPaint.setPathEffect(new CornerPathEffect(this.cornerRadius));
            }
        }

        // A new frame is requested only while a fade, popup or trail is still unfinished, so
        // drawing stops once everything has settled.
        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // Resize mode consumes every event and never reaches the key logic.
        if (this.resizeMode) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    Map.Entry<GestureStage, RectF> entry = null;
                    // The first rectangle containing the point, in the HashMap's iteration order,
                    // becomes the active handle.
                    for (Map.Entry<GestureStage, RectF> candidate : this.handleRects.entrySet()) {
                        if (candidate.getValue().contains(e.getX(), e.getY())) {
                            entry = candidate;
                            break;
                        }
                    }
                    this.activeDragHandle = entry != null ? entry.getKey() : null;
                    this.lastRawX = e.getRawX();
                    this.lastRawY = e.getRawY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Map.Entry<GestureStage, RectF> entry2 = null;
                    for (Map.Entry<GestureStage, RectF> candidate : this.handleRects.entrySet()) {
                        if (candidate.getValue().contains(e.getX(), e.getY())) {
                            entry2 = candidate;
                            break;
                        }
                    }
                    GestureStage stage = entry2 != null ? entry2.getKey() : null;
                    // Done and Reset act only when the release lands on the same handle that was
                    // pressed. Done calls setFolded(false) and Reset calls setFolded(true).
                    if (stage == this.activeDragHandle && stage == GestureStage.DONE) {
                        this.listener.setFolded(false);
                    }
                    if (stage == this.activeDragHandle && stage == GestureStage.RESET) {
                        this.listener.setFolded(true);
                    }
                    this.activeDragHandle = null;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Deltas are taken from the previous event, not from the start of the drag.
                    // Dragging up moves TOP by a positive amount, and MOVE passes dx and -dx
                    // together: a 10 px drag to the right sends (0, 10, -10, -dy).
                    float dx = e.getRawX() - this.lastRawX;
                    float dy = e.getRawY() - this.lastRawY;
                    this.lastRawX = e.getRawX();
                    this.lastRawY = e.getRawY();
                    if (this.activeDragHandle != null) {
                        switch (this.activeDragHandle) {
                            case TOP:
                                this.listener.setBounds(-dy, 0.0f, 0.0f, 0.0f);
                                break;
                            case RESET:
                            case DONE:
                                break;
                            case LEFT:
                                this.listener.setBounds(0.0f, dx, 0.0f, 0.0f);
                                break;
                            case RIGHT:
                                this.listener.setBounds(0.0f, 0.0f, -dx, 0.0f);
                                break;
                            case MOVE:
                                this.listener.setBounds(0.0f, dx, -dx, -dy);
                                break;
                        }
                    }
                    break;
                }
            }
            return true;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The action index picks out the finger that went down, since ACTION_POINTER_DOWN
                // events also carry the fingers already touching.
                int idx = e.getActionIndex();
                int pid = e.getPointerId(idx);
                float px = e.getX(idx);
                float py = e.getY(idx);
                KeyIndex local = this.layout;
                KeyTrail nearestKey2 = null;
                if (local != null) {
                    KeyShape shape = local.shape;
                    // Rect layouts first try a direct hit, padded by half the key gap.
                    if (shape == KeyShape.RECT) {
                        // On rect layouts a direct hit is tried first, with the bounds widened by
                        // half the key gap on every side so that gaps between keys still count.
                        float tol = this.config.keyGapPx / 2;
                        for (KeyTrail candidate : (Iterable<KeyTrail>) this.keys) {
                            RectF rect = candidate.bounds;
                            if (px >= rect.left - tol && px < rect.right + tol && py >= rect.top - tol
                                    && py < rect.bottom + tol) {
                                nearestKey2 = candidate;
                                break;
                            }
                        }
                    }
                    if (nearestKey2 == null) {
                        // Otherwise the nearest center wins, measured in units. Wide rect keys get
                        // horizontal slop equal to half their extra width: a 5-unit space with
                        // unitWidth 50 treats anywhere within 100 px of its center as dx 0. Hex
                        // rows are compressed vertically.
                        float vertScale = shape == KeyShape.HEX ? 0.866f : 1.0f;
                        float bestD = Float.MAX_VALUE;
                        KeyTrail best = null;
                        for (KeyTrail trail : (List<KeyTrail>) this.keys) {
                            float slop = shape == KeyShape.RECT
                                    ? Math.max(0.0f, (trail.key.width - 1.0f) * this.unitWidth / 2.0f) : 0.0f;
                            float dx2 = Math.max(0.0f, Math.abs(px - trail.cx) - slop) / this.unitWidth;
                            float dyCells = (py - trail.cy) / this.unitHeight * vertScale;
                            float d = dyCells * dyCells + dx2 * dx2;
                            if (d < bestD) {
                                bestD = d;
                                best = trail;
                            }
                        }
                        // A squared distance of at most 0.81 means within 0.9 units; anything
                        // further away gets no key.
                        nearestKey2 = bestD <= 0.81f ? best : null;
                    }
                }
                // A pointer is recorded even without a key, so its moves and release are tracked
                // but have no effect.
                PointerState ps = new PointerState(this, pid, nearestKey2, px, py);
                this.activePointers.put(pid, ps);
                Key key = nearestKey2 != null ? nearestKey2.key : null;
                if (key != null) {
                    // The listener receives the Key at touch-down; the commit happens separately
                    // at release.
                    this.listener.pressKey(key);
                    KeyType type = key.type;
                    if (type == KeyType.SPACE) {
                        // A space press is locked when it starts less than 320 ms after the
                        // previous committed space, and that enables space selection in
                        // updatePointer.
                        ps.locked = ps.startTime - this.lastSpaceTime < 320L;
                    }
                    // Non-char keys and char keys with alternates start the long-press timer.
                    // Backspace waits 380 ms, space at least 650 ms, and everything else
                    // config.longPressMs.
                    boolean isHoldable = type != KeyType.CHAR || !key.alternates.isEmpty();
                    long delay = type == KeyType.BACKSPACE ? 380L
                            : (type == KeyType.SPACE ? Math.max(650, this.config.longPressMs) : this.config.longPressMs);
                    if (isHoldable) {
                        postDelayed(ps.timer, delay);
                    }
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerCount = e.getPointerCount();
                // One move event carries every finger, so each tracked pointer is updated. Glide
                // pointers also take the batched historical samples first, so the trail keeps
                // every point between frames.
                for (int index = 0; index < pointerCount; index++) {
                    PointerState pointer = this.activePointers.get(e.getPointerId(index));
                    if (pointer != null) {
                        if (pointer.mode == TouchMode.GLIDE) {
                            int historySize = e.getHistorySize();
                            for (int h = 0; h < historySize; h++) {
                                addGlidePoint(pointer, e.getHistoricalX(index, h), e.getHistoricalY(index, h));
                            }
                        }
                        updatePointer(pointer, e.getX(index), e.getY(index));
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends gestures the same way clearPointers does, including flush for
                // delete and finishGesture for select.
                clearPointers();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                int idx2 = e.getActionIndex();
                PointerState ps2 = this.activePointers.get(e.getPointerId(idx2));
                if (ps2 != null) {
                    // A final update at the release point lets a last-moment mode change or delete
                    // count apply before the pointer is removed and its runnables are cancelled.
                    updatePointer(ps2, e.getX(idx2), e.getY(idx2));
                    this.activePointers.remove(Integer.valueOf(ps2.id));
                    removeCallbacks(ps2.timer);
                    removeCallbacks(ps2.repeatTask);
                    removeCallbacks(ps2.deleteTask);
                    KeyTrail target = ps2.key;
                    if (target == null) {
                        invalidate();
                        return true;
                    }
                    Key targetKey = target.key;
                    // Recording the release time starts this key's fade in onDraw, whatever mode
                    // the pointer was in.
                    this.keyReleaseTimes.put(targetKey, Long.valueOf(SystemClock.uptimeMillis()));
                    switch (ps2.mode.ordinal()) {
                        case 0:
                            // NORMAL
                            commitKey(ps2, target);
                            if (targetKey.type == KeyType.SPACE) {
                                this.lastSpaceTime = SystemClock.uptimeMillis();
                            }
                            break;
                        case 1: {
                            // POPUP: commit the highlighted candidate, if any.
                            String candidate = CollectionsKt.getOrNull(ps2.candidates, ps2.pointerIndex);
                            if (candidate != null) {
                                Pair<Float, Float> coords = mapToKeyCoords(target, ps2.startX, ps2.startY);
                                this.listener.typeLabel(candidate, coords.getFirst().floatValue(),
                                        coords.getSecond().floatValue(), false);
                            }
                            break;
                        }
                        case 2:
                        case 5:
                        case 7:
                            break;
                        case 3:
                            // SELECT
                            this.listener.finishGesture();
                            break;
                        case 4:
                            // DELETE
                            this.listener.flush();
                            break;
                        case 6: {
                            // GLIDE: collect the distinct keys under the trail.
                            ArrayList<Float> trailX = ps2.trail;
                            ArrayList<Float> trailY = ps2.points;
                            LinkedHashSet<Key> keysHit = new LinkedHashSet<>();
                            // Each sample is mapped to a key in layout units. Rect layouts first
                            // use half-open containment, so a point on a shared edge belongs to
                            // one key; otherwise distanceToKey must be within 0.9. The
                            // LinkedHashSet keeps keys in first-hit order and drops repeats.
                            int last = trailX.size() - 1;
                            for (int i = 0; i <= last; i++) {
                                KeyIndex keyIndex = this.layout;
                                Key hit = null;
                                if (keyIndex != null) {
                                    float gx = trailX.get(i).floatValue();
                                    float gy = trailY.get(i).floatValue();
                                    ArrayList<Key> all = keyIndex.keys;
                                    if (!all.isEmpty()) {
                                        if (keyIndex.shape == KeyShape.RECT) {
                                            for (Key candidate : all) {
                                                float halfW = candidate.width / 2.0f;
                                                float keyCx = candidate.cx;
                                                if (!(gx >= keyCx - halfW) || !(gx < halfW + keyCx)) {
                                                    continue;
                                                }
                                                float halfH = candidate.height / 2.0f;
                                                float keyCy = candidate.cy;
                                                if (gy >= keyCy - halfH && gy < halfH + keyCy) {
                                                    hit = candidate;
                                                    break;
                                                }
                                            }
                                        }
                                        if (hit == null) {
                                            float bestDistance = Float.MAX_VALUE;
                                            for (Key candidate : all) {
                                                float dist = keyIndex.distanceToKey(gx, gy, candidate);
                                                if (dist < bestDistance) {
                                                    hit = candidate;
                                                    bestDistance = dist;
                                                }
                                            }
                                            if (!(bestDistance <= 0.9f)) {
                                                hit = null;
                                            }
                                        }
                                    }
                                }
                                if (hit != null) {
                                    keysHit.add(hit);
                                }
                            }
                            // Only distinct letter keys count toward the glide threshold.
                            int uniqueLetters = 0;
                            for (Key hitKey : keysHit) {
                                if (hitKey.isLetterKey() && ++uniqueLetters < 0) {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                            // Three or more distinct letters are sent as a glide; fewer fall back
                            // to commitKey, so a short drag over a and s is classified as an
                            // ordinary swipe from its start and end points.
                            if (uniqueLetters >= 3) {
                                this.listener.onGlide(CollectionsKt.toFloatArray(trailX),
                                        CollectionsKt.toFloatArray(trailY), trailX.size());
                            } else {
                                commitKey(ps2, target);
                            }
                            // The finished path is handed to the fade in onDraw.
                            this.trailPath = ps2.path;
                            this.trailStartTime = SystemClock.uptimeMillis();
                            break;
                        }
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    invalidate();
                }
                break;
            }
        }
        return true;
    }

    static {
        INITIAL_STATE = 0;
    }
}
