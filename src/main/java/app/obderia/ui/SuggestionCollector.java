/*
 * Predicts next words. With a previous word, entries of the model's bigram table that follow it
 * are scored from their counts; for English, the built-in nextWords list is merged in; and
 * remaining slots are filled from candidateSource. Without a previous word, the suggester's own
 * predictions are scored by position. Entries are sorted, optionally capitalized, made distinct
 * and cut to limit. The list is posted as a PredictionUpdater with the request id and the
 * preserved strip items.
 */
package app.obderia.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import suggest.WordSuggester;
import app.collections.CollectionSizes;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class SuggestionCollector implements java.lang.Runnable {
    public final InputController ctrl;
    public final boolean capitalize;
    public final int reqId;
    public final int reqLimit;
    public final ArrayList reqPreserve;
    public final String reqPrevWord;
    public final WordSuggester suggester;

    public SuggestionCollector(WordSuggester wordSuggester, String str, int i, boolean z, InputController inputController, int i2, ArrayList arrayList) {
        this.suggester = wordSuggester;
        this.reqPrevWord = str;
        this.reqLimit = i;
        this.capitalize = z;
        this.ctrl = inputController;
        this.reqId = i2;
        this.reqPreserve = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        List predictions;
        WordSuggester wordSuggester = this.suggester;
        String prevWord = this.reqPrevWord;
        int limit = this.reqLimit;
        boolean capitalize = this.capitalize;
        InputController inputController = this.ctrl;
        int id = this.reqId;
        ArrayList preserve = this.reqPreserve;
        // Locking the suggester serializes the model reads with other tasks that lock the same
        // object.
        synchronized (wordSuggester) {
            // A LinkedHashMap keeps insertion order, so each word holds a single score and
            // iteration is repeatable.
            LinkedHashMap scores = new LinkedHashMap();
            int index = 0;
            if (prevWord != null) {
                HashMap counts = wordSuggester.model.bigramCounts;
                // The lookup key is lower-cased with Locale.ROOT, so the case of the previous word
                // and the device locale do not affect the match.
                String lowerCase = prevWord.toLowerCase(Locale.ROOT);
                Map followers = (HashMap) counts.get(lowerCase);
                if (followers == null) {
                    followers = MapsKt.emptyMap();
                }
                Iterator it = followers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    int count = ((Number) entry.getValue()).intValue();
                    // Each follower's score is InputMath.log2 of its count plus one, plus 2.
                    scores.put(key, Float.valueOf(InputMath.log2(count + 1.0f) + 2.0f));
                }
                if (wordSuggester.language.equals("en")) {
                    Object nextWords = WordSuggester.nextWords;
                    String lowerCase2 = prevWord.toLowerCase(Locale.ROOT);
                    List list = (List) ((Map) nextWords).get(lowerCase2);
                    if (list != null) {
                        Iterator wordIterator = list.iterator();
                        while (wordIterator.hasNext()) {
                            Object next = wordIterator.next();
                            int nextIndex = index + 1;
                            // index wraps negative only after integer overflow, and the check
                            // turns that into an exception instead of wrong scores.
                            if (index < 0) {
                                throw new ArithmeticException("Index overflow has happened.");
                            }
                            String word = (String) next;
                            // Earlier entries of the list score slightly higher
                            scores.merge(word, Float.valueOf((CommonUtilKt.coerceAtLeast(wordSuggester.unigramScore(word), 0.0f) / 4.0f) + 1.0f - (index * 0.05f)), new SettingFormatter(15)::invoke);
                            index = nextIndex;
                        }
                    }
                }
            } else {
                Iterator predictionIterator = wordSuggester.getPredictions().iterator();
                while (predictionIterator.hasNext()) {
                    Object next = predictionIterator.next();
                    int nextIndex = index + 1;
                    if (index < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    // Position scoring puts the first prediction at 1.0 and the eleventh at 0.9.
                    scores.put((String) next, Float.valueOf(1.0f - (index * 0.01f)));
                    index = nextIndex;
                }
            }
            // Padding happens only when a previous word was given. Candidates enter with score 0,
            // existing words keep their scores through putIfAbsent, and the loop stops once limit
            // entries exist.
            if (scores.size() < limit && prevWord != null) {
                Iterator candidateIterator = ((List) wordSuggester.candidateSource.getValue()).iterator();
                while (true) {
                    if (!candidateIterator.hasNext()) {
                        break;
                    }
                    String candidate = (String) candidateIterator.next();
                    if (scores.size() < limit) {
                        scores.putIfAbsent(candidate, Float.valueOf(0.0f));
                    } else {
                        break;
                    }
                }
            }
            Set entrySet = scores.entrySet();
            // Entries are ordered by SortComparator(6), and only their keys are kept.
            Iterable sorted = CollectionsKt.sortedWith(entrySet, new SortComparator(6));
            ArrayList keys = new ArrayList(CollectionSizes.estimateSize(sorted));
            Iterator entryIterator = sorted.iterator();
            while (entryIterator.hasNext()) {
                keys.add((String) ((Map.Entry) entryIterator.next()).getKey());
            }
            ArrayList words = new ArrayList(CollectionSizes.estimateSize(keys));
            Iterator keyIterator = keys.iterator();
            while (true) {
                if (!keyIterator.hasNext()) {
                    break;
                }
                String word = (String) keyIterator.next();
                // Capitalizing can make different keys equal, such as "the" and "The"; the
                // LinkedHashSet below keeps only the first of them.
                if (capitalize) {
                    word = InputMath.capitalizeFirst(word);
                }
                words.add(word);
            }
            // Duplicates are removed before take, so the result has at most limit distinct words
            // and can have fewer.
            predictions = CollectionsKt.take(CollectionsKt.toList(new LinkedHashSet(words)), limit);
        }
        // The post happens after the lock is released, and the preserved items travel along to
        // stay first on the strip.
        inputController.mainHandler.post(new PredictionUpdater(id, inputController, preserve, predictions));
    }
}
