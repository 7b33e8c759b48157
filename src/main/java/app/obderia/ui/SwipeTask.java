/*
 * run takes one of two paths by kind. Kind 0 reads a language's word list from assets and any
 * saved learned model, caches the resulting WordSuggester, and posts it to the main looper for the
 * callback. Any other kind commits the top swipe candidate to the current input connection and
 * stores the rest as alternatives. Any throwable, checked ones included, leaves run unwrapped.
 */
package app.obderia.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputConnection;

import app.collections.CollectionSizes;
import app.obderia.ObdeRiaService;
import suggest.LexiconStore;
import suggest.ScoredTrie;
import suggest.WordSuggester;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/** Background task: commits a swiped word, or builds a suggester model from a language asset. */
public final class SwipeTask implements Runnable {

    /**
     * For kind 0, target is a Context, input a language code and callback a ServiceHandler.
     * Otherwise target is the InputController, input the ranked candidate list and callback the
     * shift ToggleState.
     */
    public final int kind;
    public final Object target;
    public final Object input;
    public final Object callback;

    public SwipeTask(Object target, Object input, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 0: {
                    Context context = (Context) target;
                    String lang = (String) input;
                    ServiceHandler callback = (ServiceHandler) this.callback;
                    // Load the bundled word list for the language.
                    InputStream stream = context.getAssets().open("dict/" + lang + ".txt");
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(stream, Charsets.UTF_8), 8192);
                    ScoredTrie freqs;
                    // On a read failure the reader is closed with the error kept, and the error is
                    // rethrown. On success it is closed normally.
                    try {
                        freqs = InputMath.loadWordFrequencies(TextStreamsKt.lineSequence(reader));
                    } catch (Throwable t) {
                        CommonUtilKt.closeFinally(reader, t);
                        throw t;
                    }
                    reader.close();

                    // Restore the model learned in past sessions, if one was saved.
                    LexiconStore model = new LexiconStore();
                    File file = new File(context.getFilesDir(), "learned_" + lang + ".txt");
                    // A missing file or a failed load leaves the model empty, so the suggester
                    // still works from the bundled frequencies alone.
                    if (file.exists()) {
                        try {
                            model.load(CommonUtilKt.readText(file));
                        } catch (Throwable ignored) {
                        }
                    }

                    WordSuggester suggester = new WordSuggester(lang, freqs, model);
                    // cache and loading change together under the LearnedStore lock.
                    synchronized (LearnedStore.INSTANCE) {
                        LearnedStore.cache.put(lang, suggester);
                        LearnedStore.loading.remove(lang);
                    }
                    // Delivery goes through BackgroundTask kind 1 posted to the main looper, so
                    // the callback runs on the UI thread after the cache already holds the
                    // suggester.
                    new Handler(Looper.getMainLooper())
                            .post(new BackgroundTask(callback, suggester, 1));
                    return;
                }
                default: {
                    InputController input = (InputController) target;
                    ObdeRiaService service = input.service;
                    InputConnection connection = service.getCurrentInputConnection();
                    // With no connected field the swipe is dropped without a hint.
                    if (connection == null) return;
                    List<String> probs = (List<String>) this.input;
                    if (probs.isEmpty()) {
                        service.showHint("No word matched that swipe");
                        return;
                    }
                    // Start each swipe with a clean composing word so two swipes never smear together.
                    if (input.composing.length() > 0) {
                        input.commitComposing(true);
                        connection.commitText(" ", 1);
                    }
                    // A swipe is always followed by a space, committed with the word as a single chunk.
                    // Add a leading space only when the text before the caret isn't already at a word
                    // boundary.
                    CharSequence before = connection.getTextBeforeCursor(1, 0);
                    // Example: a previous char of 'a' gets a leading space, while '(', a space or
                    // an empty field gets none.
                    if (before != null && before.length() != 0
                            && !CommonUtilKt.isWhitespaceChar(before.charAt(0))
                            && !StringsKt.contains("([{\"'", before.charAt(0), false)) {
                        connection.commitText(" ", 1);
                    }
                    // The same transform, built from the shift state, is applied to the best word
                    // here and to each alternative below.
                    Transform cap = new Transform(0, (ToggleState) this.callback);
                    String best = (String) cap.invoke(probs.get(0));
                    // Read before the commit so it is the word ahead of the swipe, which learnWord
                    // later uses as context.
                    String precedingContext = input.getPrecedingWord();
                    connection.commitText(best + " ", 1);
                    input.autoCorrectPending = true;
                    input.lastCorrection = null;
                    input.primaryAlternative = best;
                    // The remaining candidates, cased like the committed word, become alternatives.
                    int restSize = probs.size() - 1;
                    Iterable rest;
                    if (restSize <= 0) {
                        rest = CollectionsKt.emptyList();
                    } else if (restSize == 1) {
                        if (probs.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        rest = CommonUtilKt.singletonListOf(probs.get(probs.size() - 1));
                    } else {
                        ArrayList tail = new ArrayList(restSize);
                        // Random-access lists are copied by index, others by an iterator that
                        // starts at the second element.
                        if (probs instanceof RandomAccess) {
                            int size = probs.size();
                            for (int index = 1; index < size; index++) {
                                tail.add(probs.get(index));
                            }
                        } else {
                            Iterator<String> iterator = probs.listIterator(1);
                            while (iterator.hasNext()) {
                                tail.add(iterator.next());
                            }
                        }
                        rest = tail;
                    }
                    ArrayList mapped = new ArrayList(CollectionSizes.estimateSize(rest));
                    for (Object word : rest) {
                        mapped.add(cap.invoke(word));
                    }
                    input.altSuggestions = mapped;
                    // Learning is skipped when it is disabled or while no suggester is loaded.
                    if (input.learningEnabled && input.suggester != null) {
                        input.suggester.learnWord(best, precedingContext);
                    }
                    // Release a one-shot shift after the swipe.
                    if (input.shiftState == ToggleState.ON) {
                        input.setShiftState(ToggleState.OFF);
                        input.shiftAutoPending = false;
                    }
                    // The refresh comes last, once the word, the alternatives and the shift state
                    // are all in place.
                    input.updateSuggestions();
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so this throws thrown itself. The RuntimeException return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
