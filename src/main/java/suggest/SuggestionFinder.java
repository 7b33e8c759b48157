/*
 * Ranks dictionary words against a swipe path drawn on the keyboard held in model. On the first
 * call with a model, suggest groups the trie's display words by packed first and last letter into
 * the index field, keeping up to 700 ids per pair, and reuses that map afterwards. Each call takes
 * the letters nearest the swipe's start and end, fetches the words for every pairing, and scores
 * each by its trie score minus the mean gap to its ideal key-centre path and a penalty for keys
 * the swipe missed. Results are sorted, deduplicated and cut to maxCandidates.
 */
package suggest;

import app.collections.CollectionSizes;
import app.collections.ListSorter;
import app.obderia.ui.CommonUtilKt;
import app.obderia.ui.InputMath;
import app.obderia.ui.SettingFormatter;
import app.obderia.ui.SortComparator;
import app.obderia.ui.TieBreakComparator;
import keyboard.Key;
import keyboard.KeyIndex;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class SuggestionFinder {
    /**
     * Keyboard geometry; while null, suggest returns an empty list and toModelChar returns null.
     */
    public KeyIndex model;
    /**
     * Packed first/last letter key to an int[] of word ids; null until suggest first builds it.
     */
    public HashMap index;
    public final ScoredTrie trie;

    public SuggestionFinder(ScoredTrie trie) {
        this.trie = trie;
    }

    // The (at most four) letters whose keys lie closest to the given point.
    public static List topCharCandidates(KeyIndex keyIndex, float x, float y) {
        ArrayList keys = keyIndex.keys;
        Sequence sequence = CollectionsKt.asSequence(keys);
        SettingFormatter mapper1 = new SettingFormatter(10);
        Sequence mappedSequence = SequencesKt.map(SequencesKt.filter(sequence, mapper1), new PointMapper(keyIndex, x, y));
        SettingFormatter predicate = new SettingFormatter(11);
        Sequence filteredSequence = SequencesKt.filter(mappedSequence, predicate);
        SortComparator comparator = new SortComparator(4);
        Sequence sorted = SequencesKt.sortedWith(filteredSequence, comparator);
        SettingFormatter mapper2 = new SettingFormatter(12);
        // take(4) caps the list after sorting; fewer letters come back when fewer keys pass the
        // filters.
        return SequencesKt.toList(SequencesKt.map(SequencesKt.take(sorted, 4), mapper2));
    }

    // Matches a swipe path against words whose first and last letters lie near the path's ends.
    public final List suggest(float[] xs, float[] ys, int n, int maxCandidates) {
        int k;
        KeyIndex keyIndex = model;
        List empty = CollectionsKt.emptyList();
        if (keyIndex == null) return empty;
        // A path needs separate start and end points, since the first and last samples choose the
        // letter candidates.
        if (n < 2) return empty;
        HashMap byChar = this.index;
        ScoredTrie trie = this.trie;
        ArrayList scores = trie.scores;
        ArrayList displays = trie.displays;
        if (byChar == null) {
            // Index words by (first letter, last letter), skipping words with letters not on the keyboard
            HashMap<Integer, ArrayList<Integer>> tmp = new HashMap();
            int filteredSize = displays.size();
            nextWord:
            for (int loop = 0; loop < filteredSize; ++loop) {
                Object object2 = displays.get(loop);
                String string = (String)object2;
                // Words under two characters are never indexed, so they are never suggested.
                if (string.length() < 2) continue;
                for (int i2 = 0; i2 < string.length(); ++i2) {
                    char ch = string.charAt(i2);
                    if (ch == '\'' || ch == '-') continue nextWord;
                }
                if (string.length() == 0) {
                    throw new NoSuchElementException("Char sequence is empty.");
                }
                Character character = toModelChar(string.charAt(0));
                if (character == null) continue;
                char c = character.charValue();
                Character cN = toModelChar(StringsKt.last(string));
                if (cN == null) continue;
                char c2 = cN.charValue();
                // Every letter must map to a key; otherwise the word could not be drawn as a full
                // path.
                for (int i1 = 0; i1 < string.length(); ++i1) {
                    if (toModelChar(string.charAt(i1)) == null) continue nextWord;
                }
                // First letter in the high 16 bits, last in the low 16, so each pair gets a
                // distinct key: 'a' (97) and 'z' (122) give 97 << 16 | 122 = 6357114.
                Integer key = Integer.valueOf(c << 16 | (char)c2);
                ArrayList<Integer> object = tmp.get(key);
                if (object == null) {
                    object = new ArrayList<Integer>();
                    tmp.put(key, object);
                }
                object.add(loop);
            }
            byChar = new HashMap<Integer, int[]>(tmp.size());
            for (Map.Entry<Integer, ArrayList<Integer>> entry : tmp.entrySet()) {
                int key2 = entry.getKey();
                List v = entry.getValue();
                if (v.size() > 1) {
                    ListSorter.sortWith(v, new TieBreakComparator(2, this));
                }
                // Sorting by TieBreakComparator comes first, so it decides which 700 ids of each
                // pair are kept.
                Collection firstIds = CollectionsKt.take(v, 700);
                int[] idArray = new int[firstIds.size()];
                Iterator iterator = firstIds.iterator();
                int pos = 0;
                while (iterator.hasNext()) {
                    idArray[pos] = ((Number) iterator.next()).intValue();
                    pos++;
                }
                byChar.put(key2, idArray);
            }
            this.index = byChar;
        }
        ArrayList list = new ArrayList(ys.length);
        // Vertical coordinates are multiplied by 0.866 before resampling; the ideal paths get the
        // same factor, so distances are compared on one scale.
        for (float ly : ys) {
            list.add(Float.valueOf(ly * 0.866f));
        }
        float[] rawY = CollectionsKt.toFloatArray(list);
        // The scoring loops read indices 0 to 31 of each row, so resamplePath must return at least
        // 32 points per row.
        float[][] rp = InputMath.resamplePath(xs, rawY, n);
        // Length uses the unscaled ys, matching the unscaled ideal length cl, so the ratio test
        // compares like with like.
        float inputLen = InputMath.pathLength(xs, ys, n);
        List firstChars = SuggestionFinder.topCharCandidates(keyIndex, xs[0], ys[0]);
        k = n - 1;
        List lastChars = SuggestionFinder.topCharCandidates(keyIndex, xs[k], ys[k]);
        k = 64;
        ArrayList scored = new ArrayList();
        float[] idealX = new float[k];
        float[] idealY = new float[k];
        for (Character first : (List<Character>) firstChars) {
            char fc = first;
            for (Character c2 : (List<Character>) lastChars) {
                char lc = c2.charValue();
                int[] ids = (int[])byChar.get(Integer.valueOf(fc << 16 | lc));
                if (ids == null) continue;
                for (int id : ids) {
                    Object object = displays.get(id);
                    String word = (String)object;
                    // Ideal path through the word's key centres, collapsing repeated letters
                    int length = word.length();
                    int mid = 0;
                    // prev tracks the last kept letter, so repeats collapse: 'book' yields the
                    // keys b, o, k.
                    char prev = ' ';
                    for (int i = 0; i < length; i++) {
                        Character mK = toModelChar(word.charAt(i));
                        if (mK == null) continue;
                        char key3 = mK.charValue();
                        if (key3 == prev) continue;
                        Key key3k = keyIndex.firstKeyFor(key3);
                        // At most 64 centres are kept; a letter with no key, or past that cap, is
                        // dropped but still updates prev.
                        if (key3k != null && mid < 64) {
                            idealX[mid] = key3k.cx;
                            idealY[mid] = key3k.cy;
                            ++mid;
                        }
                        prev = key3;
                    }
                    if (mid == 0) continue;
                    float cl = InputMath.pathLength(idealX, idealY, mid);
                    // The ratio of ideal length to swipe length must stay between e^-0.8 and
                    // e^0.8, about 0.45 to 2.23: cl 3 against inputLen 1 gives ln 3 ≈ 1.10 and is
                    // dropped. The test applies only when both lengths exceed 0.5.
                    if (cl > 0.5f && inputLen > 0.5f && Math.abs(Math.log(cl / inputLen)) > 0.8) continue;
                    float[] csY = new float[mid];
                    for (int i = 0; i < mid; ++i) {
                        csY[i] = idealY[i] * 0.866f;
                    }
                    float[][] ci = InputMath.resamplePath(idealX, csY, mid);
                    float ds = 0.0f;
                    for (int k2 = 0; k2 < 32; ++k2) {
                        ds = ds + InputMath.distance(rp[0][k2], rp[1][k2], ci[0][k2], ci[1][k2]);
                    }
                    float avg = ds / 32;
                    // Penalty for keys of the word that the swipe never came close to
                    float cov = 0.0f;
                    for (int i = 0; i < mid; ++i) {
                        float icx = idealX[i];
                        float icy = idealY[i] * 0.866f;
                        float minDist = Float.MAX_VALUE;
                        for (int j = 0; j < 32; ++j) {
                            float dd = InputMath.distance(icx, icy, rp[0][j], rp[1][j]);
                            if (!(dd < minDist)) continue;
                            minDist = dd;
                        }
                        // Only distance beyond 0.6 counts: a key whose nearest sample is 1.0 away
                        // adds 0.4, while one within 0.6 adds nothing.
                        if (!(minDist > 0.6f)) continue;
                        cov = cov + (minDist - 0.6f);
                    }
                    // Example: score 2.0, avg 0.3 and cov 0.4 give 0.9 - 0.96 - 1.0 = -1.06.
                    float score = ((Number)scores.get(id)).floatValue() * 0.45f - avg * 3.2f - cov * 2.5f;
                    scored.add(new Pair(word, Float.valueOf(score)));
                }
            }
        }
        Iterable sorted = CollectionsKt.sortedWith(scored, new SortComparator(3));
        ArrayList distinct = new ArrayList<>(CollectionSizes.estimateSize(sorted));
        for (Pair pair : (Iterable<Pair>) sorted) {
            distinct.add((String) pair.getFirst());
        }
        // A word can be scored more than once when a letter repeats in firstChars or lastChars;
        // the LinkedHashSet keeps each word at its first position in the sorted order.
        return CollectionsKt.take(CollectionsKt.toList(new LinkedHashSet(distinct)), maxCandidates);
    }

    // Maps a character to one present on the keyboard, lower-cased or folded to its base letter.
    public final Character toModelChar(char ch) {
        KeyIndex model2 = model;
        if (model2 == null) {
            return null;
        }
        // Lower-casing is tried before folding, so a letter with its own key keeps it; null means
        // neither form has a key.
        char lower = Character.toLowerCase(ch);
        if (model2.firstKeyFor(lower) != null) {
            return lower;
        }
        char folded = CommonUtilKt.foldToBaseLetter(lower);
        return model2.firstKeyFor(folded) != null ? Character.valueOf(folded) : null;
    }
}
