/*
 * Tracks the word being typed and turns keyboard input into editor edits. composing holds the word
 * shown as composing text, and touchX and touchY hold one touch coordinate per char.
 * commitComposing ends that word, may replace it with the WordSuggester's correction, records the
 * change in lastCorrection and teaches the suggester; the next deleteBackward uses lastCorrection
 * to restore the original word. updateSuggestions fills the service's toolbar, either directly or
 * by submitting DelayedQuery or SuggestionCollector to a single-thread executor tagged with an
 * incremented requestId. updateAutoShift and setShiftState keep shiftState and the keyboard view
 * in step with the editor's caps mode.
 */
package app.obderia.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.obderia.ObdeRiaService;

import suggest.Aggressiveness;
import suggest.SuggestionResult;
import suggest.WordEntry;
import suggest.WordSuggester;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Owns composing, autocorrect application, learning, and suggestion fetching. */
public final class InputController {
    public final ObdeRiaService service;
    /**
     * Kept the same length as touchX and touchY: each change made here to one of them is mirrored
     * on the other two.
     */
    public final StringBuilder composing = new StringBuilder();
    /**
     * Touch coordinates passed to WordEntry. NaN marks chars restored from editor text rather than
     * typed.
     */
    public final ArrayList<Float> touchX = new ArrayList<>();
    public final ArrayList<Float> touchY = new ArrayList<>();
    public WordSuggester suggester;
    /**
     * Recent strings, trimmed to the last 30 by addToHistory.
     */
    public final kotlin.collections.ArrayDeque<String> history = new kotlin.collections.ArrayDeque<>();
    public boolean suggestionsEnabled = true;
    public boolean modelEnabled = true;
    public boolean learningEnabled = true;
    public boolean autoCapitalize = true;
    /**
     * While positive, updateSuggestions returns without doing anything.
     */
    public int composingLength;
    /**
     * Original and committed text of the last autocorrection. It is set only when commitComposing
     * changed the word and is consumed by the next deleteBackward.
     */
    public Pair<String, String> lastCorrection;
    public boolean autoCorrectPending;
    /**
     * When set and nothing is composing, updateSuggestions shows it as the primary item, followed
     * by altSuggestions.
     */
    public String primaryAlternative;
    public Object altSuggestions = CollectionsKt.emptyList();
    public final ArrayList<String> deletedTexts = new ArrayList<>();
    public boolean shiftAutoPending;
    public boolean spaceJustTyped;
    public EditorInfo editorInfo;
    public int inputType;
    public int selectionStart;
    public int selectionEnd;
    public long lastSpaceTime;
    public long lastPressTime;
    /**
     * Incremented on each suggestion refresh while suggestions are enabled, and passed to the
     * background task.
     */
    public int requestId;
    public ToggleState shiftState;
    public int deleteSteps;
    /**
     * Memo for getContextBefore, filled on first use with up to 64 chars before the cursor.
     */
    public String cachedContextBefore;
    public boolean wasSuggestingOnDelete;
    public final Handler mainHandler;
    public final ExecutorService executor;

    public InputController(final ObdeRiaService service) {
        Intrinsics.checkNotNullParameter(service, "service");
        this.shiftState = ToggleState.OFF;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // One worker thread, so suggestion tasks run one at a time in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        this.service = service;
    }

    public static final Set PASSWORD_VARIATIONS = CommonUtilKt.setOf(new Integer[]{InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD});
    public static final Set LIMITED_VARIATIONS = CommonUtilKt.setOf(new Integer[]{InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS});

    /**
     * Sends at most 12 down/up pairs. A zero or negative count sends nothing.
     */
    public static final void sendKeyRepeat(final InputConnection inputConnection, final int metaState, final int keyCode, int count) {
        final int min = Math.min(count, 12);
        for (int j = 0; j < min; ++j) {
            // Each down/up pair shares one uptime timestamp and repeat count 0, so the editor sees
            // separate presses.
            final long uptimeMillis = SystemClock.uptimeMillis();
            inputConnection.sendKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
            inputConnection.sendKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_UP, keyCode, 0, metaState));
        }
    }

    /**
     * Finishes the composing word. The preceding word is read before the commit, while the
     * composing text still sits directly before the cursor, because getPrecedingWord skips exactly
     * that many chars.
     */
    public final void commitComposing(final boolean autoCorrect) {
        final InputConnection currentInputConnection = this.service.getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        final StringBuilder composing = this.composing;
        if (composing.length() == 0) {
            return;
        }
        final String string = composing.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        final String precedingWord = this.getPrecedingWord();
        final WordSuggester suggester = this.suggester;
        String commitText = string;
        // Autocorrection needs the caller's request, modelEnabled and a suggester. The query asks
        // for 3 candidates using the autocorrect mode from preferences, and only a result marked
        // corrected replaces the typed word.
        if (autoCorrect && this.modelEnabled && suggester != null) {
            final String string2 = this.composing.toString();
            Intrinsics.checkNotNullExpressionValue(string2, "toString(...)");
            final SuggestionResult suggestions = suggester.getSuggestions(new WordEntry(string2, CollectionsKt.toFloatArray(this.touchX), CollectionsKt.toFloatArray(this.touchY)), precedingWord, 3, this.service.getPrefs().getAutocorrectMode());
            if (suggestions.corrected) {
                commitText = suggestions.primary;
            }
        }
        currentInputConnection.commitText(commitText, 1);
        Pair lastCorrection;
        // Only an actual change is remembered, so backspace after an uncorrected word deletes
        // normally.
        if (!commitText.equals(string)) {
            lastCorrection = new Pair(string, commitText);
        }
        else {
            lastCorrection = null;
        }
        this.lastCorrection = lastCorrection;
        // The suggester learns the committed text, which is the correction when one was applied,
        // together with its preceding word.
        if (this.learningEnabled && suggester != null) {
            suggester.learnWord(commitText, precedingWord);
        }
        this.clearComposing();
    }

    /**
     * Commits text outside the composing word. A pending composing word is committed first without
     * autocorrect. Correction state is then cleared, so a following backspace deletes text instead
     * of undoing a correction.
     */
    public final void commitTyped(final String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        final InputConnection currentInputConnection = this.service.getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        if (this.composing.length() > 0) {
            this.commitComposing(false);
        }
        this.primaryAlternative = null;
        this.lastCorrection = null;
        this.autoCorrectPending = false;
        currentInputConnection.commitText(text, 1);
        this.updateAutoShift();
        this.updateSuggestions();
    }

    /**
     * Backspace with three paths, tried in order: shorten the composing word, undo the last
     * autocorrection, or delete in the editor.
     */
    public final void deleteBackward() {
        final InputConnection currentInputConnection = this.service.getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        this.primaryAlternative = null;
        final StringBuilder composing = this.composing;
        final ArrayList<Float> touchX = this.touchX;
        final ArrayList<Float> touchY = this.touchY;
        if (composing.length() > 0) {
            composing.deleteCharAt(composing.length() - 1);
            // The last touch point is removed with the last char, so the parallel lists stay
            // aligned.
            touchX.remove(touchX.size() - 1);
            touchY.remove(touchY.size() - 1);
            if (composing.length() == 0) {
                // An emptied composing word is ended by committing empty text rather than setting
                // an empty composing span. Auto-shift is rechecked only in that case, because
                // updateAutoShift ignores calls while composing is non-empty.
                currentInputConnection.commitText("", 1);
            }
            else {
                currentInputConnection.setComposingText(composing, 1);
            }
            if (composing.length() == 0) {
                this.updateAutoShift();
            }
            this.updateSuggestions();
            return;
        }
        final Pair lastCorrection = this.lastCorrection;
        if (lastCorrection != null) {
            final String original = (String) lastCorrection.getFirst();
            final String corrected = (String) lastCorrection.getSecond();
            // Cleared before the check, so a second backspace does not attempt the undo again even
            // if the text check below fails.
            this.lastCorrection = null;
            // Fetches one char more than the correction to see whether a space followed it. E.g.
            // original "teh", corrected "the": text ending "the " gives deleteCount 4, text ending
            // "the" gives 3, and anything else gives 0, which falls through to a plain delete.
            final CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(corrected.length() + 1, 0);
            final String string = (textBeforeCursor == null) ? null : textBeforeCursor.toString();
            int deleteCount;
            if (string != null) {
                final StringBuilder sb = new StringBuilder();
                sb.append(corrected);
                sb.append(' ');
                final String suffix = sb.toString();
                Intrinsics.checkNotNullParameter(suffix, "suffix");
                if (string.endsWith(suffix)) {
                    deleteCount = corrected.length() + 1;
                }
                else if (string.endsWith(corrected)) {
                    deleteCount = corrected.length();
                }
                else {
                    deleteCount = 0;
                }
            }
            else {
                deleteCount = 0;
            }
            if (deleteCount > 0) {
                // The batch groups the deletion and the new composing text so the editor applies
                // them as one change.
                currentInputConnection.beginBatchEdit();
                currentInputConnection.deleteSurroundingText(deleteCount, 0);
                composing.append(original);
                // Restored chars have no touch positions, so NaN is stored for each one.
                for (int i = original.length(), j = 0; j < i; ++j) {
                    touchX.add(Float.NaN);
                    touchY.add(Float.NaN);
                }
                currentInputConnection.setComposingText(composing, 1);
                currentInputConnection.endBatchEdit();
                final WordSuggester suggester = this.suggester;
                if (suggester != null) {
                    // The original word is passed to ignoreWord before suggestions are refreshed
                    // for it.
                    suggester.ignoreWord(original);
                }
                this.autoCorrectPending = false;
                this.updateSuggestions();
                return;
            }
        }
        this.autoCorrectPending = false;
        final CharSequence selectedText = currentInputConnection.getSelectedText(0);
        // A non-empty selection is replaced by empty text. Otherwise KEYCODE_DEL is sent to
        // the editor.
        if (selectedText != null && selectedText.length() != 0) {
            currentInputConnection.commitText("", 1);
        }
        else {
            this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            // Records whether suggestions were enabled when the editor delete was sent.
            this.wasSuggestingOnDelete = this.suggestionsEnabled;
        }
    }

    /**
     * Returns up to 64 chars before the cursor, memoised in cachedContextBefore. Without a
     * connection or text, "" is cached, so later calls return "" until cachedContextBefore is set
     * back to null.
     */
    public final String getContextBefore() {
        String cachedContextBefore;
        if ((cachedContextBefore = this.cachedContextBefore) == null) {
            final InputConnection currentInputConnection = this.service.getCurrentInputConnection();
            String string;
            if (currentInputConnection != null) {
                final CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(64, 0);
                if (textBeforeCursor != null) {
                    string = textBeforeCursor.toString();
                }
                else {
                    string = null;
                }
            }
            else {
                string = null;
            }
            if (string == null) {
                string = "";
            }
            this.cachedContextBefore = string;
            cachedContextBefore = string;
        }
        return cachedContextBefore;
    }

    /**
     * Finds the word before the composing one. It asks for the composing length plus 64 chars,
     * drops the trailing composing chars and extracts the last word. E.g. "good morn" with
     * composing "morn" keeps "good " and returns "good". If the editor returns fewer chars than
     * the composing length, take receives 0 and the result is null.
     */
    public final String getPrecedingWord() {
        final InputConnection currentInputConnection = this.service.getCurrentInputConnection();
        if (currentInputConnection == null) {
            return null;
        }
        final StringBuilder composing = this.composing;
        final CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(composing.length() + 64, 0);
        if (textBeforeCursor != null) {
            final String string = textBeforeCursor.toString();
            if (string != null) {
                final int length = composing.length();
                if (length < 0) {
                    throw new IllegalArgumentException(new StringBuilder().append("Requested character count ").append(length).append(" is less than zero.").toString());
                }
                final int keep = string.length() - length;
                return CommonUtilKt.extractLastWord(StringsKt.take(string, keep >= 0 ? keep : 0));
            }
        }
        return null;
    }

    /**
     * Appends s, then drops the oldest entries until at most 30 remain.
     */
    public final void addToHistory(final String s) {
        this.history.addLast(s);
        while (this.history.size() > 30) {
            this.history.removeFirst();
        }
    }

    /**
     * Refreshes the toolbar. A selection with no composing word shows edit actions. With
     * suggestions enabled, a composing word or next-word prediction is computed in the background,
     * and other cases set items directly. With suggestions off, only a clipboard item can appear.
     */
    public final void updateSuggestions() {
        // No suggestion update runs while composingLength is positive.
        if (this.composingLength > 0) {
            return;
        }
        final boolean hasSelection = this.selectionStart != this.selectionEnd;
        final StringBuilder composing = this.composing;
        final ObdeRiaService service = this.service;
        if (hasSelection && composing.length() == 0) {
            // Labels are shown as ACTION items; the toolbar is left alone when the service has
            // none.
            final Iterable iterable = CollectionsKt.listOf(new String[]{"Cut", "Copy", "Paste", "Select all"});
            final ArrayList<StripItem> listOfAll = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (final Object next : iterable) {
                final SuggestionKind act = SuggestionKind.ACTION;
                listOfAll.add(new StripItem((String)next, act));
            }
            final ToolbarView actionToolbar = service.toolbar;
            if (actionToolbar != null) {
                actionToolbar.setItems(listOfAll);
            }
            return;
        }
        final WordSuggester suggester = this.suggester;
        // Requires the "suggestions" preference, the suggestionsEnabled flag and a suggester.
        if (service.getPrefs().prefs.getBoolean("suggestions", true) && this.suggestionsEnabled && suggester != null) {
            final int requestId = this.requestId + 1;
            this.requestId = requestId;
            final ToolbarView slotToolbar = service.toolbar;
            int item;
            if (slotToolbar != null) {
                // The candidate count follows the toolbar's slot count, or 3 without a toolbar.
                item = slotToolbar.getSlots();
            }
            else {
                item = 3;
            }
            List collection;
            if (composing.length() > 0) {
                final String string = composing.toString();
                Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                // The typed word, its touch path and the preceding word go to DelayedQuery; with
                // modelEnabled off, the mode is Aggressiveness.OFF. The method returns at once and
                // leaves the toolbar to the task.
                this.executor.execute(new DelayedQuery(suggester, new WordEntry(string, CollectionsKt.toFloatArray(this.touchX), CollectionsKt.toFloatArray(this.touchY)), this.getPrecedingWord(), item, this.modelEnabled ? service.getPrefs().getAutocorrectMode() : Aggressiveness.OFF, this, requestId));
                return;
            }
            else {
                final String primaryAlternative = this.primaryAlternative;
                if (primaryAlternative != null) {
                    // After a correction, the alternative is shown first as PRIMARY, and the
                    // stored altSuggestions follow as ALT items.
                    final List list = CommonUtilKt.singletonListOf(new StripItem(primaryAlternative, SuggestionKind.PRIMARY));
                    final Iterable iterable2 = (Iterable) this.altSuggestions;
                    final ArrayList listOfAll3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
                    for (final Object next2 : iterable2) {
                        final SuggestionKind act2 = SuggestionKind.ALT;
                        listOfAll3.add(new StripItem((String)next2, act2));
                    }
                    collection = CollectionsKt.plus(list, listOfAll3);
                }
                else {
                    final ArrayList<StripItem> list2 = new ArrayList<StripItem>();
                    // Recent clipboard text, if any, leads the list as a CLIP item.
                    final String clipText = service.recentClipText();
                    if (clipText != null) {
                        list2.add(new StripItem(clipText, SuggestionKind.CLIP));
                    }
                    if (service.getPrefs().prefs.getBoolean("next_word", true)) {
                        final InputConnection currentInputConnection = service.getCurrentInputConnection();
                        CharSequence textBeforeCursor;
                        String string2;
                        if (currentInputConnection != null
                                && (textBeforeCursor = currentInputConnection.getTextBeforeCursor(64, 0)) != null) {
                            string2 = textBeforeCursor.toString();
                        }
                        else {
                            string2 = null;
                        }
                        if (string2 == null) {
                            string2 = "";
                        }
                        final String contextBefore = string2;
                        // Next-word prediction only after a word boundary.
                        if (contextBefore.length() == 0 || CommonUtilKt.isWhitespaceChar(StringsKt.last(contextBefore))) {
                            // SuggestionCollector receives the last word before the cursor,
                            // whether shift is active and the clip list to build on. The method
                            // returns before setting items.
                            this.executor.execute(new SuggestionCollector(suggester, CommonUtilKt.extractLastWord(contextBefore), item, this.shiftState != ToggleState.OFF, this, requestId, list2));
                            return;
                        }
                        // Context ending mid-word gets only the clip item.
                        collection = list2;
                    }
                    else {
                        collection = list2;
                    }
                }
            }
            final ToolbarView itemsToolbar = service.toolbar;
            if (itemsToolbar != null) {
                itemsToolbar.setItems(collection);
            }
            return;
        }
        // With suggestions off, a clip item shows only while nothing is composing; otherwise the
        // toolbar is emptied.
        final String clipText2 = service.recentClipText();
        List list3;
        if (clipText2 != null && composing.length() == 0) {
            list3 = CommonUtilKt.singletonListOf(new StripItem(clipText2, SuggestionKind.CLIP));
        }
        else {
            list3 = CollectionsKt.emptyList();
        }
        final ToolbarView clipToolbar = service.toolbar;
        if (clipToolbar != null) {
            clipToolbar.setItems(list3);
        }
    }

    /**
     * Resets composing and both touch lists together; the editor's composing span is not changed.
     */
    public final void clearComposing() {
        Intrinsics.checkNotNullParameter(this.composing, "<this>");
        this.composing.setLength(0);
        this.touchX.clear();
        this.touchY.clear();
    }

    /**
     * Reopens the word ending at the cursor as composing text. It requires suggestions on and the
     * next char not to be a word char, so a cursor inside a word is left alone. The word must be 1
     * to 40 chars and must not start before position 0. E.g. "hello wor" with cursor 9 gives
     * wordLength 3, composing region 6..9 and composing "wor" with three NaN touches.
     */
    public final void startComposingWord(final int cursor) {
        if (!this.suggestionsEnabled) {
            return;
        }
        final InputConnection currentInputConnection = this.service.getCurrentInputConnection();
        if (currentInputConnection == null) {
            return;
        }
        // Only 48 chars are read, so the 40-char limit is checked within that window, and a longer
        // run of word chars is never composed.
        final CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(48, 0);
        if (textBeforeCursor == null) {
            return;
        }
        CharSequence charSequence;
        if ((charSequence = currentInputConnection.getTextAfterCursor(1, 0)) == null) {
            charSequence = "";
        }
        final CharSequence textAfterCursor = charSequence;
        if (textAfterCursor.length() > 0 && CommonUtilKt.isWordChar(textAfterCursor.charAt(0))) {
            return;
        }
        int wordLength = 0;
        while (wordLength < textBeforeCursor.length() && CommonUtilKt.isWordChar(textBeforeCursor.charAt(textBeforeCursor.length() - 1 - wordLength))) {
            ++wordLength;
        }
        if (wordLength != 0 && wordLength <= 40 && cursor - wordLength >= 0) {
            final String string = textBeforeCursor.subSequence(textBeforeCursor.length() - wordLength, textBeforeCursor.length()).toString();
            // A word starting with an apostrophe, such as the start of a quoted 'hi, is not
            // composed.
            if (StringsKt.startsWith(string, "'", false)) {
                return;
            }
            currentInputConnection.setComposingRegion(cursor - wordLength, cursor);
            this.composing.append(string);
            for (int j = 0; j < wordLength; ++j) {
                this.touchX.add(Float.NaN);
                this.touchY.add(Float.NaN);
            }
        }
    }

    /**
     * Stores the state and mirrors it to the keyboard view when one exists.
     */
    public final void setShiftState(final ToggleState shiftState) {
        this.shiftState = shiftState;
        final KeyboardView keyboardView = this.service.keyboardView;
        if (keyboardView != null) {
            keyboardView.setShift(shiftState);
        }
    }

    /**
     * Applies automatic capitalisation at the cursor. It does nothing when auto-capitalisation is
     * disabled, when shift is LOCKED, or while a word is composing.
     */
    public final void updateAutoShift() {
        if (!this.autoCapitalize) {
            return;
        }
        if (this.shiftState == ToggleState.LOCKED) {
            return;
        }
        if (this.composing.length() > 0) {
            return;
        }
        final InputConnection currentInputConnection = this.service.getCurrentInputConnection();
        int capsMode = 0;
        if (currentInputConnection != null) {
            // TYPE_TEXT_FLAG_CAP_SENTENCES is OR'd in so sentence-start caps are
            // reported even when the field type lacks it. A non-zero result means caps apply at
            // the cursor.
            capsMode = currentInputConnection.getCursorCapsMode(this.inputType | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
        final boolean capsRequested = capsMode != 0;
        final ToggleState on = ToggleState.ON;
        final ToggleState off = ToggleState.OFF;
        // Shift is turned ON only from OFF, and shiftAutoPending is set, so a later call without
        // caps can turn it back OFF. A shift that is ON without that flag is left as it is.
        if (capsRequested) {
            if (this.shiftState == off) {
                this.shiftAutoPending = true;
                this.setShiftState(on);
            }
        }
        else if (this.shiftState == on && this.shiftAutoPending) {
            this.shiftAutoPending = false;
            this.setShiftState(off);
        }
    }
}
