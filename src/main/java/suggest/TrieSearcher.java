/*
 * Computes a weighted edit distance between one typed word and every path in a trie by a
 * depth-first walk that fills one table row per depth. findCandidates resets the shared table,
 * maps and queue, fills row 0, then calls expand on each root child; expand derives its row from
 * the parent's and recurses. Full words whose cost is within maxCost go into scores, and words
 * longer than the input whose best prefix cost is within threshold go into a bounded queue.
 * findCandidates is synchronized, so concurrent searches through it do not interleave on these
 * buffers.
 */
package suggest;

import app.obderia.ui.CommonUtilKt;
import app.obderia.ui.SortComparator;
import keyboard.Key;
import keyboard.KeyIndex;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;

public final class TrieSearcher {
    public final ScoredTrie trie;
    public final SpellingCost cost;
    /**
     * Row d holds, for each typed prefix length j, the cheapest cost of matching the first d trie
     * letters; expand fills rows up to 47.
     */
    public float[][] table;
    /**
     * chars[d - 1] is the trie letter at depth d on the current path; siblings overwrite it, so
     * only the active path is valid.
     */
    public final char[] chars;
    public WordEntry word;
    public int wordLength;
    public float maxCost;
    /**
     * Cutoff on the best prefix cost, both for queuing completions and for continuing the walk.
     */
    public float threshold;
    public int maxResults;
    /**
     * Weight of edit cost against trie score; findCandidates sets it to 2.5 on every call.
     */
    public float scale;
    public final HashMap<Integer, Float> scores;
    public final PriorityQueue<Pair> queue;
    /**
     * Mirrors the ids currently in queue, so no word is queued twice.
     */
    public final HashSet<Integer> seen;

    public TrieSearcher(ScoredTrie trie, SpellingCost cost) {
        this.trie = trie;
        this.cost = cost;
        float[][] rows = new float[49][];
        for (int i = 0; i < 49; i++) {
            rows[i] = new float[32];
        }
        table = rows;
        chars = new char[49];
        scale = 1.0f;
        scores = new HashMap();
        queue = new PriorityQueue(new SortComparator(2));
        seen = new HashSet();
    }

    public final synchronized List findCandidates(WordEntry word, float maxCost, float threshold, int limit) {
        this.word = word;
        int l = word.text.length();
        this.wordLength = l;
        // Empty input and input over 46 characters return an empty list before the table is
        // resized.
        if (l == 0 || l > 46) {
            return CollectionsKt.emptyList();
        }
        // Only the columns grow, to wordLength + 8; the row count stays 49, and the wider table is
        // kept for later calls.
        if (table[0].length < l + 1) {
            float[][] rows = new float[49][];
            for (int i1 = 0; i1 < 49; i1++) {
                rows[i1] = new float[wordLength + 8];
            }
            table = rows;
        }
        this.maxCost = maxCost;
        this.threshold = threshold;
        this.maxResults = limit;
        this.scale = 2.5f;
        scores.clear();
        queue.clear();
        seen.clear();
        // First row: cost of deleting every typed letter so far
        float[] row = table[0];
        row[0] = 0.0f;
        int wordLen = wordLength;
        if (1 <= wordLen) {
            int j = 1;
            while (true) {
                int letter = j - 1;
                // Row 0 is the cost of dropping typed letters: for "aab", letterCost gives 0.8,
                // 0.4 for the repeated a, then 0.8, so the row is 0, 0.8, 1.2, 2.0. letterCost
                // reads lowerCase, which must be at least as long as text.
                row[j] = row[letter] + SpellingCost.letterCost(word, letter);
                if (j == wordLen) {
                    break;
                }
                j++;
            }
        }
        // Node 0 is the root; its children are linked through nextSibling and the list ends at -1.
        int firstChild = this.trie.firstChild[0];
        while (firstChild != -1) {
            // The root's prefix cost is the cost of dropping the whole typed word; this starts the
            // running minimum that expand carries down as ancPrefix.
            expand(firstChild, 1, row[this.wordLength]);
            firstChild = this.trie.nextSibling[firstChild];
        }
        ArrayList res = new ArrayList(scores.size() + queue.size());
        for (final Map.Entry entry : scores.entrySet()) {
            int key = ((Number) entry.getKey()).intValue();
            float value = ((Number) entry.getValue()).floatValue();
            // Full matches report their edit cost with completion false; neither loop yields a
            // sorted order.
            res.add(new CompletionMatch(key, value, false));
        }
        final Iterator iter = queue.iterator();
        while (iter.hasNext()) {
            Pair pair = (Pair) iter.next();
            int key2 = ((Number) pair.getFirst()).intValue();
            float extra = ((Number) pair.getSecond()).floatValue();
            float base = ((Number) trie.scores.get(key2)).floatValue();
            // Queue entries store score minus minchain * scale, so this recovers minchain: base 5
            // with minchain 0.4 is stored as 4.0, and (5 - 4.0) / 2.5 gives 0.4.
            float value = (base - extra) / scale;
            res.add(new CompletionMatch(key2, value, true));
        }
        return res;
    }

    // Fills the edit-distance row for trie node i at depth d and recurses into children that can still match.
    public final void expand(int i, int d, float ancPrefix) {
        if (d >= 48) {
            return;
        }
        char charAt = this.trie.keys[i];
        char ch = (char) charAt;
        chars[d - 1] = ch;
        float[] prev = table[d - 1];
        float[] cur = table[d];
        char prevLetter = d >= 2 ? chars[d - 2] : 0;
        SpellingCost cost = this.cost;
        // Cost of a trie letter with no typed counterpart: apostrophe 0.05, hyphen 0.3, a repeat
        // of the previous trie letter 0.15, otherwise 0.9.
        float insertCost = ch == '\'' ? 0.05f : ch == '-' ? 0.3f : ch == prevLetter ? 0.15f : 0.9f;
        // minVal tracks this row's minimum, including column 0, for the pruning test at the end.
        float minVal = prev[0] + insertCost;
        cur[0] = minVal;
        WordEntry w = word;
        int wordLen = wordLength;
        if (1 <= wordLen) {
            int j = 1;
            while (true) {
                int dl = j - 1;
                float del = prev[dl];
                WordEntry w2 = word;
                float v1;
                char ch2 = w2.lowerCase.charAt(dl);
                float substCost;
                if (ch2 == ch) {
                    substCost = 0.0f;
                } else {
                    char fold1 = CommonUtilKt.foldToBaseLetter(ch2);
                    char folded = CommonUtilKt.foldToBaseLetter(ch);
                    if (fold1 == folded) {
                        substCost = 0.05f;
                    } else {
                        KeyIndex model = cost.model;
                        if (model == null) {
                            substCost = 1.0f;
                        } else {
                            // Substitution cost grows with the keyboard distance between typed and trie letter
                            float touchX = w2.xs[dl];
                            float touchY = w2.ys[dl];
                            Float nearest;
                            // A NaN coordinate means no touch point; the cost then falls back to
                            // the smallest key-to-key distance over all key pairs of the two
                            // letters.
                            if (!Float.isNaN(touchX) && !Float.isNaN(touchY)) {
                                // With a touch point, the distance runs from that point to the
                                // nearest key for the trie letter.
                                Iterator iterator = model.keysFor(ch).iterator();
                                if (iterator.hasNext()) {
                                    float best = model.distanceToKey(touchX, touchY, (Key) iterator.next());
                                    while (iterator.hasNext()) {
                                        best = Math.min(best, model.distanceToKey(touchX, touchY, (Key) iterator.next()));
                                    }
                                    nearest = best;
                                } else {
                                    nearest = null;
                                }
                            } else {
                                List typedKeys = model.keysFor(ch2);
                                List targetKeys = model.keysFor(ch);
                                if (!typedKeys.isEmpty() && !targetKeys.isEmpty()) {
                                    Iterator typedIterator = typedKeys.iterator();
                                    if (!typedIterator.hasNext()) {
                                        throw new NoSuchElementException();
                                    }
                                    Key typedKey = (Key) typedIterator.next();
                                    Iterator targetIterator = targetKeys.iterator();
                                    if (!targetIterator.hasNext()) {
                                        throw new NoSuchElementException();
                                    }
                                    float best = KeyIndex.distance(typedKey, (Key) targetIterator.next());
                                    while (targetIterator.hasNext()) {
                                        best = Math.min(best, KeyIndex.distance(typedKey, (Key) targetIterator.next()));
                                    }
                                    while (typedIterator.hasNext()) {
                                        Key otherKey = (Key) typedIterator.next();
                                        Iterator otherIterator = targetKeys.iterator();
                                        if (!otherIterator.hasNext()) {
                                            throw new NoSuchElementException();
                                        }
                                        float otherBest = KeyIndex.distance(otherKey, (Key) otherIterator.next());
                                        while (otherIterator.hasNext()) {
                                            otherBest = Math.min(otherBest, KeyIndex.distance(otherKey, (Key) otherIterator.next()));
                                        }
                                        best = Math.min(best, otherBest);
                                    }
                                    nearest = best;
                                } else {
                                    nearest = null;
                                }
                            }
                            // Distance becomes (d - 0.5) * 0.7 + 0.25 before coerceIn with bounds
                            // 0.25 and 1.0: 1.5 gives 0.95, 2 gives 1.3. A letter with no key
                            // costs 1.0.
                            substCost = nearest != null
                                    ? CommonUtilKt.coerceIn((nearest.floatValue() - 0.5f) * 0.7f + 0.25f, 0.25f, 1.0f)
                                    : 1.0f;
                        }
                    }
                }
                v1 = del + substCost;
                del = prev[j] + insertCost;
                float minCost = (float)del;
                if ((float)del < v1) {
                    v1 = minCost;
                }
                float ins = cur[dl];
                WordEntry w3 = word;
                // Dropping the typed letter reads cur[dl], which this same pass has already
                // filled.
                float minCost2 = ins + SpellingCost.letterCost(w3, dl);
                if (minCost2 < v1) {
                    v1 = minCost2;
                }
                // Transposition of two adjacent letters
                if (d >= 2 && j >= 2) {
                    char left = w.lowerCase.charAt(dl);
                    if (left == prevLetter) {
                        char right = w.lowerCase.charAt(j - 2);
                        // Typed "ab" against trie "ba" qualifies: the typed pair equals the last
                        // two trie letters reversed, and the swap adds 0.6 to the cell two rows
                        // back. Identical letters are excluded.
                        if (right == ch && ch != prevLetter) {
                            float minCost3 = 0.6f+(table[d - 2][j - 2]);
                            if (minCost3 < v1) {
                                v1 = minCost3;
                            }
                        }
                    }
                }
                cur[j] = v1;
                if (v1 < minVal) {
                    minVal = v1;
                }
                if (j == wordLen) {
                    break;
                }
                j++;
            }
        }
        // minchain is the lowest full-word cost at any depth on this path; it bounds the
        // completions below.
        float minchain = Math.min(ancPrefix, cur[wordLength]);
        // A termIndex of zero or more marks a word end and gives its id into trie.scores.
        int t = trie.termIndex[i];
        if (t >= 0) {
            if (cur[wordLength] <= maxCost) {
                Object existing = scores.get(t);
                if (existing == null || cur[wordLength] < (Float)existing) scores.put(t, cur[wordLength]);
            }
            // Keep the best completions in a bounded min-queue
            if (minchain <= threshold
                    && d > wordLength
                    && maxResults != 0
                    && !seen.contains(t)) {
                // Rank is trie score less scaled prefix cost, so at scale 2.5 each 0.1 of cost
                // lowers the rank by 0.25.
                float scoreSrt = ((Number)trie.scores.get(t)).floatValue() - minchain * scale;
                if (queue.size() < maxResults) {
                    queue.add(new Pair(t, scoreSrt));
                    seen.add(t);
                } else
                if (scoreSrt > ((Number)queue.peek().getSecond()).floatValue()) {
                    int old = ((Number)queue.poll().getFirst()).intValue();
                    seen.remove(old);
                    queue.add(new Pair(t, scoreSrt));
                    seen.add(t);
                }
            }
        }
        // A subtree is walked if its row minimum is within maxCost or its best prefix cost is
        // within threshold; otherwise it is cut off whole.
        boolean passS = minVal <= maxCost;
        boolean passP = minchain <= threshold;
        if (!passS && !passP) return;
        // Siblings are visited in list order, so the queue that later siblings see includes what
        // earlier subtrees added.
        for (int c = trie.firstChild[i]; c != -1; c = trie.nextSibling[c]) {
            // Without passS, a child is entered while the queue has room, or when its maxScores
            // minus the current prefix penalty exceeds the head's score. With no room at all
            // (maxResults 0) the queue stays empty and no child is entered.
            if (passS
                    || queue.size() < maxResults
                    || maxResults != 0 && !(trie.maxScores[c] - minchain * scale <= ((Number)queue.peek().getSecond()).floatValue()))
                expand(c, d + 1, minchain);
        }
    }
}
