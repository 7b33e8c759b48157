/*
 * The kind field picks a branch in run, and payload and extra are cast to what that branch needs,
 * so they must be paired with the right kind. SwipeTask posts kind 1 to the main looper to hand
 * over a finished suggester. The long-press branch changes the shared PointerState and then
 * invalidates the KeyboardView so it redraws.
 */
package app.obderia.ui;

import android.content.Context;
import android.os.SystemClock;

import keyboard.Key;
import suggest.WordSuggester;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import kotlin.text.Charsets;

/**
 * Runnable with three jobs: saving dirty suggester models to {filesDir}/learned_[lang].txt, handing a
 * loaded suggester to its callback, and handling a long press on a key.
 */
public final class BackgroundTask implements Runnable {

    public final int kind;
    public final Object payload;
    public final Object extra;

    public BackgroundTask(Object payload, Object extra, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    public void run() {
        switch (kind) {
            case 0:
                for (WordSuggester suggester : ((List<WordSuggester>) payload)) {
                    String json;
                    // Serialization runs under the suggester's lock so it takes a consistent
                    // snapshot. A clean model gives null and is skipped, and the file write
                    // happens after the lock is released.
                    synchronized (suggester) {
                        json = suggester.model.dirty ? suggester.model.serialize() : null;
                    }
                    if (json == null) continue;
                    Context appContext = (Context) extra;
                    try {
                        String lang = suggester.language;
                        File file = new File(appContext.getFilesDir(), "learned_" + lang + ".txt");
                        Charset charset = Charsets.UTF_8;
                        FileOutputStream stream = new FileOutputStream(file);
                        try {
                            CommonUtilKt.writeStringTo(stream, json, charset);
                        } catch (Throwable t) {
                            CommonUtilKt.closeFinally(stream, t);
                            throw t;
                        }
                        stream.close();
                    } catch (Throwable ignored) {
                    }
                }
                return;
            case 1:
                ((ServiceHandler) payload).invoke((WordSuggester) extra);
                return;
            default:
                KeyboardView view = (KeyboardView) payload;
                PointerState pointer = (PointerState) extra;
                KeyTrail trail = pointer.key;
                // Acts only while the pointer is still on a key, in NORMAL mode and unmoved, so a
                // drag or an already open popup is left alone.
                if (trail != null && pointer.mode == TouchMode.NORMAL && !pointer.moved) {
                    Key key = trail.key;
                    switch (key.type.ordinal()) {
                        case 0:
                            pointer.candidates = key.alternates;
                            // Cells are 95% of a key width, but at least dp(38). The row is
                            // clamped to dp(2) from the right edge first and then from the left,
                            // so the left margin wins when the row is wider than the view.
                            // Example: 3 cells of 40, cx 300, width 320, dp(2)=2: span 120, left
                            // 280 is pulled back to 198.
                            pointer.unitWidth = CommonUtilKt.coerceAtLeast(view.unitWidth * 0.95f, view.dp(38));
                            float span = pointer.unitWidth * pointer.candidates.size();
                            float left = trail.cx - pointer.unitWidth / 2;
                            float rightLimit = view.getWidth() - span - view.dp(2);
                            if (left > rightLimit) left = rightLimit;
                            pointer.layoutX = CommonUtilKt.coerceAtLeast(left, view.dp(2));
                            // The row sits 95% of a key height plus dp(6) above the key's top,
                            // floored at 0.
                            pointer.layoutY = CommonUtilKt.coerceAtLeast((trail.bounds.top - view.unitHeight * 0.95f) - view.dp(6), 0.0f);
                            // The first selection is the cell under the finger, clamped to
                            // 0..size-1. Example: currentX 100, layoutX 20, cell width 40 gives cell 2.
                            pointer.pointerIndex = CommonUtilKt.coerceInZeroTo((int) (float) Math.floor((pointer.currentX - pointer.layoutX) / pointer.unitWidth), pointer.candidates.size() - 1);
                            pointer.popupStartTime = SystemClock.uptimeMillis();
                            pointer.mode = TouchMode.POPUP;
                            view.listener.pressKey(key);
                            break;
                        case 1:
                        default:
                            // Only a long press the listener reports as handled moves the pointer
                            // to DONE.
                            if (view.listener.longPressKey(key.type)) pointer.mode = TouchMode.DONE;
                            break;
                        case 2:
                            pointer.mode = TouchMode.REPEAT;
                            pointer.repeatTask.run();
                            break;
                    }
                    view.invalidate();
                }
                return;
        }
    }
}
