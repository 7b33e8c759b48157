/*
 * Test helper that runs ObdeRiaService under Robolectric against a real EditText in a host
 * activity, then feeds the service MotionEvents and preference changes. Every action ends in
 * settle. settle drains the executors of LearnedStore and the controller, runs the main looper,
 * and reports selection and composing changes to the service through onUpdateSelection until they
 * stop changing. open must run again after anything that changes the field's EditorInfo or the
 * stored settings; set does this itself. keys and toolbar refer to the views taken at the last
 * open.
 */
package app.obderia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import app.obderia.ui.KeyTrail;
import app.obderia.ui.KeyboardView;
import app.obderia.ui.LearnedStore;
import app.obderia.ui.StripItem;
import app.obderia.ui.ToolbarView;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;
import keyboard.Key;
import keyboard.KeyType;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Opens ObdeRiaService on an EditText as Android does and touches its keys like a user. */
public final class KeyboardDriver {
    public final ObdeRiaService ime;
    public final EditText field;
    /**
     * Filled in by the field's onCreateInputConnection at each open, then handed to the service.
     */
    public final EditorInfo info = new EditorInfo();
    public final LinearLayout screen;
    public View root;
    public KeyboardView keys;
    public ToolbarView toolbar;
    /**
     * The selection and composing span last reported to the service; -1 means no composing span,
     * as BaseInputConnection reports it.
     */
    private int selStart, selEnd, composeStart = -1, composeEnd = -1;

    public KeyboardDriver(Activity host, int inputType) {
        // A new process starts with no dictionaries loaded.
        LearnedStore.cache.clear();
        LearnedStore.loading.clear();
        ime = Robolectric.buildService(ObdeRiaService.class).create().get();
        field = new EditText(host);
        field.setInputType(inputType);
        screen = new LinearLayout(host);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.BOTTOM);
        screen.addView(field);
        host.setContentView(screen);
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
        open();
    }

    /**
     * Connects the field and shows the keyboard, as the input method framework does. The host's
     * window stands in for the keyboard's own window, below the field.
     */
    public void open() {
        // Ends the previous input view before the reused root is started again.
        if (root != null) ime.onFinishInputView(true);
        InputConnection ic = field.onCreateInputConnection(info);
        if (root == null) {
            // The input view is created and added below the field only once, and later opens reuse
            // it.
            root = ime.onCreateInputView();
            screen.addView(root);
        }
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(ic, info);
        ime.onStartInputView(info, false);
        keys = ime.keyboardView;
        toolbar = ime.toolbar;
        settle();
    }

    /** Lets background work finish and posted work run, lays the view out and reports the selection. */
    public void settle() {
        // Four rounds, because work on one executor or on the looper can queue more work on
        // another.
        for (int i = 0; i < 4; i++) {
            drain(LearnedStore.executor);
            drain(ime.controller.executor);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Editable text = field.getText();
        int s = field.getSelectionStart(), e = field.getSelectionEnd();
        int cs = BaseInputConnection.getComposingSpanStart(text), ce = BaseInputConnection.getComposingSpanEnd(text);
        if (s != selStart || e != selEnd || cs != composeStart || ce != composeEnd) {
            // Old and new values go to the service as the framework reports them. The call
            // recurses because the service may move the selection again in response, and it stops
            // once nothing changes.
            ime.onUpdateSelection(selStart, selEnd, s, e, cs, ce);
            selStart = s; selEnd = e; composeStart = cs; composeEnd = ce;
            settle();
        }
    }

    private static void drain(ExecutorService executor) {
        try {
            // The empty task's future completes only when the executor reaches it. Any failure
            // becomes an AssertionError that fails the test.
            executor.submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Advances the looper clock by ms, so delayed posts such as long-press timers can fire.
     */
    public void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    @SuppressWarnings("unchecked")
    public KeyTrail find(Predicate<Key> which) {
        for (KeyTrail trail : (List<KeyTrail>) keys.keys) {
            if (which.test(trail.key)) return trail;
        }
        return null;
    }

    public KeyTrail key(KeyType type) {
        return find(k -> k.type == type);
    }

    public KeyTrail key(String label) {
        // Only CHAR keys match by label, so page keys such as SHIFT are found by type.
        return find(k -> k.type == KeyType.CHAR && k.label.equals(label));
    }

    public void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and the meta state is 0. The view gets the event directly
        // rather than through the window.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses, holds for holdMs while sliding by (dx, dy) in steps, and lifts. */
    public void drag(KeyTrail trail, float dx, float dy, int holdMs) {
        touch(keys, MotionEvent.ACTION_DOWN, trail.cx, trail.cy);
        // Eight equal steps: holdMs 400 waits 50 ms per step and moves dx / 8 each time. Integer
        // division makes holdMs 80 wait 10 ms per step.
        for (int i = 1; i <= 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs / 8));
            touch(keys, MotionEvent.ACTION_MOVE, trail.cx + dx * i / 8, trail.cy + dy * i / 8);
        }
        touch(keys, MotionEvent.ACTION_UP, trail.cx + dx, trail.cy + dy);
        wait(120);
    }

    public void tap(KeyTrail trail) {
        touch(keys, MotionEvent.ACTION_DOWN, trail.cx, trail.cy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        touch(keys, MotionEvent.ACTION_UP, trail.cx, trail.cy);
        wait(120);
    }

    public void tap(KeyType type) {
        tap(key(type));
    }

    /** Types a line key by key: shift for capitals, the symbols page for what the letters lack. */
    public void type(String line) {
        for (char c : line.toCharArray()) {
            if (c == ' ') { tap(KeyType.SPACE); continue; }
            String label = String.valueOf(Character.toLowerCase(c));
            KeyTrail trail = key(label);
            // A label missing from the letters page is tapped on the symbols page, then the
            // letters page is restored. The lower-case label is the one looked up there.
            if (trail == null) {
                tap(KeyType.SYMBOLS);
                tap(key(label));
                tap(KeyType.LETTERS);
                continue;
            }
            // Shift is tapped only while it is OFF, so a capital typed after a lock or an
            // automatic capital leaves the shift state alone.
            if (Character.isUpperCase(c) && keys.getShift() == app.obderia.ui.ToggleState.OFF) tap(KeyType.SHIFT);
            tap(trail);
        }
    }

    public void tapStrip(int cell) {
        float button = 44 * toolbar.getResources().getDisplayMetrics().density;
        // 6 must equal the ToolbarAction count that ToolbarView uses while open. The x below is
        // the middle of the cell, by the same split as cellAt.
        int count = toolbar.toolbarOpen ? 6 : toolbar.layoutItems().size();
        float x = button + (toolbar.getWidth() - 2 * button) / count * (cell + 0.5f);
        // Down and up come at once with no idle between, so no long press can fire.
        touch(toolbar, MotionEvent.ACTION_DOWN, x, toolbar.getHeight() / 2f);
        touch(toolbar, MotionEvent.ACTION_UP, x, toolbar.getHeight() / 2f);
        settle();
    }

    /** Stores a setting as the settings screen does and reopens the keyboard on the field. */
    public KeyboardDriver set(String key, Object value) {
        android.content.SharedPreferences.Editor edit = ime.prefs.prefs.edit();
        if (value instanceof Boolean) edit.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) edit.putInt(key, (Integer) value);
        else edit.putString(key, (String) value);
        // commit writes synchronously, so the reopened keyboard reads the new value.
        edit.commit();
        open();
        return this;
    }

    /** Draws a frame of the keyboard, as the screen does after each change. */
    public void frame() {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the toolbar's ⠿ button, then one of the actions it opens. */
    public void toolbarAction(int index) {
        // x = 10 px is inside the left 44 dp button, so this opens the toolbar and tapStrip then
        // counts its action cells.
        touch(toolbar, MotionEvent.ACTION_DOWN, 10, toolbar.getHeight() / 2f);
        touch(toolbar, MotionEvent.ACTION_UP, 10, toolbar.getHeight() / 2f);
        tapStrip(index);
    }

    public String text() {
        return field.getText().toString();
    }

    public List<StripItem> strip() {
        // The full list the service gave, not only the cells shown.
        return toolbar.items;
    }

    public static void png(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
