/*
 * Turns a swipe gesture into word choices. It asks the suggester's swipe finder for up to 10
 * candidates for the recorded points and reorders them with a comparator that also sees the
 * previous word. It keeps the best five words and posts a SwipeTask with them and the shift state
 * to the controller's main handler.
 */
package app.obderia.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import suggest.CandidateComparator;
import suggest.WordSuggester;
import app.collections.CollectionSizes;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;

public final class CorrectionTask implements java.lang.Runnable {
    public final int pointCount;
    public final InputController ctrl;
    public final String prev;
    public final float[] px;
    public final float[] py;
    public final WordSuggester suggester;
    public final ToggleState shiftState;

    public CorrectionTask(WordSuggester wordSuggester, float[] fArr, float[] fArr2, int i, String str, InputController inputController, ToggleState toggleState) {
        this.suggester = wordSuggester;
        this.px = fArr;
        this.py = fArr2;
        this.pointCount = i;
        this.prev = str;
        this.ctrl = inputController;
        this.shiftState = toggleState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WordSuggester wordSuggester = this.suggester;
        float[] xs = this.px;
        float[] ys = this.py;
        int count = this.pointCount;
        String prevWord = this.prev;
        InputController inputController = this.ctrl;
        ToggleState toggleState = this.shiftState;
        List words;
        // Locking the suggester serializes this work with other tasks that lock the same object,
        // such as SuggestionCollector, so the swipe finder and model are not used concurrently.
        synchronized (wordSuggester) {
            // count gives how many entries of the coordinate arrays form the gesture, and 10 caps
            // the number of candidates returned.
            List candidates = wordSuggester.swipeFinder.suggest(xs, ys, count, 10);
            // withIndex keeps each candidate's original rank available to the comparator; after
            // sorting only the word values are kept.
            Iterable sorted = CollectionsKt.sortedWith(CollectionsKt.withIndex(candidates), new CandidateComparator(wordSuggester, prevWord));
            ArrayList arrayList = new ArrayList(CollectionSizes.estimateSize(sorted));
            Iterator it = sorted.iterator();
            while (it.hasNext()) {
                arrayList.add((String) ((IndexedValue) it.next()).getValue());
            }
            // take returns fewer than five words when fewer candidates came back.
            words = CollectionsKt.take(arrayList, 5);
        }
        // The post happens after the lock is released, so the main thread never waits on the
        // suggester.
        inputController.mainHandler.post(new SwipeTask(inputController, words, toggleState, 1));
    }
}
