/*
 * Draws the 44 dp strip above the keys and handles its touches. The width splits into a 44 dp
 * button at each end with equal cells between them, and cellAt and onDraw use the same split, so a
 * tap lands on what is drawn. The service pushes state through the setters, and each setter calls
 * invalidate. A lift ends in one of three ways: the toolbar toggles, a ToolbarAction goes to the
 * service, or pick writes an item through the service's InputController.
 */
package app.obderia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputConnection;

import app.obderia.ObdeRiaService;
import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * The strip above the keys: the ⠿ button, the strip items (or the toolbar actions while open),
 * and the mic button. A hint or the voice text takes the place of the items while shown.
 */
public final class ToolbarView extends View {
    public final ObdeRiaService service;
    public KbTheme theme;
    /** Cells for the strip items: 3, or 5 on a wide screen. */
    public int slots;
    /**
     * Starts as an empty list. layoutItems, not this list, decides which items are drawn and
     * tapped.
     */
    public List<StripItem> items;
    /**
     * When non-null it hides the items, blocks item taps and wins over voiceText.
     */
    public String hint;
    public String voiceText;
    public boolean micActive;
    /**
     * Widens the listening ring: the radius is 10 dp plus micLevel times 8 dp, so 0.5 gives 14 dp.
     */
    public float micLevel;
    /**
     * While true the cells show the ToolbarAction values in enum order instead of the items.
     */
    public boolean toolbarOpen;
    /** The item cell under the finger at touch-down, or -1 for the buttons at either end. */
    public int downIndex;
    /**
     * Reset on every touch-down. When it is true at the lift, the lift does nothing else.
     */
    public boolean longPressed;
    public final WordRemovalTask flashTask;
    public final WordRemovalTask longPressTask;
    public final TextPaint textPaint;
    public final Paint paint;

    public ToolbarView(Context context, ObdeRiaService service) {
        super(context);
        this.service = service;
        this.theme = CommonUtilKt.darkPalette(-11820048);
        this.slots = 3;
        this.items = CollectionsKt.emptyList();
        this.downIndex = -1;
        this.flashTask = new WordRemovalTask(this, 0);
        this.longPressTask = new WordRemovalTask(this, 1);
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public final int getSlots() {
        return this.slots;
    }

    public final void setItems(List<StripItem> items) {
        this.items = items;
        invalidate();
    }

    public final void setMicActive(boolean active) {
        this.micActive = active;
        invalidate();
    }

    /** Null while voice typing is off; "" while listening before anything was heard. */
    public final void setVoiceText(String text) {
        this.voiceText = text;
        invalidate();
    }

    public final void setMicLevel(float level) {
        this.micLevel = level;
        invalidate();
    }

    public final float dp(int i) {
        return i * getResources().getDisplayMetrics().density;
    }

    /** The items shown, one per cell: all edit actions, otherwise the first slots items. */
    public final List<StripItem> layoutItems() {
        List<StripItem> list = this.items;
        // A first item of kind ACTION means the list holds edit actions, and then nothing is cut
        // to slots. An empty list goes to take and stays empty.
        if (!list.isEmpty() && list.get(0).kind == SuggestionKind.ACTION) {
            return list;
        }
        return CollectionsKt.take(list, this.slots);
    }

    /** Index of the cell at x among count cells between the two end buttons, or -1 on a button. */
    public final int cellAt(float x, int count) {
        // At density 2 and width 1000, the buttons are 88 px and the middle is 824 px, so 3 cells
        // are about 274.7 px each. Then x = 400 gives (400 − 88) / 274.7 = 1.13, which is cell 1.
        // The min keeps a value rounded up at the right edge in range, and count 0 returns early
        // so nothing divides by zero.
        float button = dp(44);
        if (x < button || x >= getWidth() - button || count == 0) {
            return -1;
        }
        return Math.min(count - 1, (int) ((x - button) / ((getWidth() - 2 * button) / count)));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at 44 dp whatever the parent offers; the width is the size given.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), (int) dp(44));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        KbTheme theme = this.theme;
        float w = getWidth();
        float h = getHeight();
        float button = dp(44);
        float cy = h / 2;
        canvas.drawColor(theme.strip);
        this.textPaint.setColor(this.toolbarOpen ? theme.accent : theme.text);
        this.textPaint.setTypeface(Typeface.DEFAULT);
        this.textPaint.setTextSize(dp(22));
        // ascent is negative, so subtracting half of ascent plus descent puts the glyph's middle
        // on cy. Every text line here uses this.
        canvas.drawText("⠿", button / 2, cy - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
        // The mic button: filled in the accent colour while listening, with a ring for the level.
        this.paint.setColor(this.micActive ? theme.accent : theme.text);
        if (this.micActive) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(dp(2));
            canvas.drawCircle(w - button / 2, cy, dp(10) + this.micLevel * dp(8), this.paint);
        }
        IconDrawer.drawMicrophone(canvas, w - button / 2, cy, dp(22), this.paint, this.micActive);
        float left = button;
        float right = w - button;
        this.textPaint.setTextSize(dp(15));
        // A hint shows even while the toolbar is open, but voice text gives way to the open
        // toolbar.
        String line = this.hint != null ? this.hint
                : this.voiceText == null || this.toolbarOpen ? null
                : this.voiceText.isEmpty() ? "Listening…" : this.voiceText;
        if (line != null) {
            this.textPaint.setColor(this.hint != null ? theme.text : theme.textDim);
            // The line is cut at the start, so the end of a long line stays visible, with 8 dp
            // left as padding.
            CharSequence shown = TextUtils.ellipsize(line, this.textPaint, right - left - dp(8), TextUtils.TruncateAt.START);
            canvas.drawText(shown, 0, shown.length(), (left + right) / 2,
                    cy - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
            // Nothing else is drawn while a line of text covers the cells.
            return;
        }
        ToolbarAction[] actions = ToolbarAction.values();
        List<StripItem> shown = layoutItems();
        int count = this.toolbarOpen ? actions.length : shown.size();
        float cell = count == 0 ? 0 : (right - left) / count;
        for (int i = 0; i < count; i++) {
            String label;
            boolean strong;
            if (this.toolbarOpen) {
                ToolbarAction action = actions[i];
                // Only the first letter of the enum name stays upper case, so MIC reads Mic.
                label = action.name().charAt(0) + action.name().substring(1).toLowerCase();
                strong = false;
            } else {
                StripItem item = shown.get(i);
                label = item.text;
                strong = item.kind == SuggestionKind.CORRECTION || item.kind == SuggestionKind.PRIMARY;
            }
            float cx = left + cell * (i + 0.5f);
            // A 1 dp by 20 dp divider sits on each boundary between cells, with none before the
            // first.
            if (i > 0) {
                this.paint.setColor(theme.divider);
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(left + cell * i - dp(1) / 2, cy - dp(10), left + cell * i + dp(1) / 2, cy + dp(10), this.paint);
            }
            this.textPaint.setColor(strong ? theme.accent : theme.text);
            this.textPaint.setTypeface(strong ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            this.textPaint.setTextSize(dp(this.toolbarOpen ? 12 : 16));
            // Newlines become spaces so multi-line items fit one row. The label is cut at the end
            // to the cell width less 8 dp.
            CharSequence text = TextUtils.ellipsize(label.replace('\n', ' '), this.textPaint, cell - dp(8), TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), cx,
                    cy - (this.textPaint.ascent() + this.textPaint.descent()) / 2, this.textPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // While a hint or the voice text covers the items, only the end buttons take taps.
        boolean covered = this.hint != null || this.voiceText != null;
        // This count feeds cellAt. While open it is the action count. While covered it is 0, so
        // every cell tap maps to -1.
        int count = this.toolbarOpen ? ToolbarAction.values().length : covered ? 0 : layoutItems().size();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downIndex = cellAt(e.getX(), count);
                this.longPressed = false;
                // A long press is armed only for strip items that are not edit actions, never for
                // the end buttons or the open toolbar's cells.
                if (this.downIndex >= 0 && !this.toolbarOpen && layoutItems().get(this.downIndex).kind != SuggestionKind.ACTION) {
                    postDelayed(this.longPressTask, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only drops the pending long press; downIndex keeps its value
                // until the next touch-down.
                removeCallbacks(this.longPressTask);
                return true;
            case MotionEvent.ACTION_UP: {
                removeCallbacks(this.longPressTask);
                // When longPressed was set before the lift, the tap is not acted on.
                if (this.longPressed) {
                    return true;
                }
                float x = e.getX();
                int index = cellAt(x, count);
                // The end buttons are checked by x alone, so they work even when the finger went
                // down elsewhere.
                if (x < dp(44)) {
                    this.toolbarOpen = !this.toolbarOpen;
                    invalidate();
                } else if (x >= getWidth() - dp(44)) {
                    this.toolbarOpen = false;
                    this.service.onToolbarAction(ToolbarAction.MIC);
                } else if (index >= 0 && index == this.downIndex) {
                    if (this.toolbarOpen) {
                        this.toolbarOpen = false;
                        invalidate();
                        this.service.onToolbarAction(ToolbarAction.values()[index]);
                    } else {
                        pick(layoutItems().get(index));
                    }
                }
                return true;
            }
            default:
                return true;
        }
    }

    /** Puts a tapped item into the field: a word replaces the word being typed. */
    public final void pick(StripItem item) {
        InputController controller = this.service.controller;
        InputConnection ic = this.service.getCurrentInputConnection();
        // Without a connection nothing happens, and the controller is left untouched.
        if (ic == null) {
            return;
        }
        switch (item.kind) {
            case CLIP:
                controller.commitTyped(item.text);
                return;
            case ACTION:
                // The label text picks the menu id: Cut, Copy and Paste map to their own ids, and
                // any other label selects all.
                ic.performContextMenuAction(item.text.equals("Cut") ? android.R.id.cut
                        : item.text.equals("Copy") ? android.R.id.copy
                        : item.text.equals("Paste") ? android.R.id.paste : android.R.id.selectAll);
                return;
            default: {
                // auto_space defaults to true, which adds a trailing space to the pick.
                boolean space = this.service.prefs.prefs.getBoolean("auto_space", true);
                // Read before the commit, so learnWord gets the word that came before the picked
                // one.
                String previous = controller.getPrecedingWord();
                // The batch makes the deletion and the commit reach the editor as one change.
                ic.beginBatchEdit();
                // A word committed by a glide is replaced by the alternative picked after it.
                String glided = controller.primaryAlternative;
                // Reads one character more than the glided word so the word can be matched with
                // its trailing space. For "hello" it reads 6 characters and compares them with
                // "hello "; with no glided word it reads 0.
                CharSequence before = ic.getTextBeforeCursor(glided == null ? 0 : glided.length() + 1, 0);
                if (controller.composing.length() == 0 && glided != null && before != null
                        && before.toString().equals(glided + " ")) {
                    ic.deleteSurroundingText(before.length(), 0);
                }
                // Committing replaces the composing region, so the typed word gives way to the pick.
                ic.commitText(space ? item.text + " " : item.text, 1);
                ic.endBatchEdit();
                controller.clearComposing();
                controller.lastCorrection = null;
                controller.primaryAlternative = null;
                controller.autoCorrectPending = space;
                if (controller.learningEnabled && controller.suggester != null) {
                    controller.suggester.learnWord(item.text, previous);
                }
                controller.updateAutoShift();
                controller.updateSuggestions();
            }
        }
    }
}
