/*
 * Maps lower-cased keys to a display string and a score, using a trie whose nodes are indexes into
 * parallel arrays instead of objects. Children form a linked list through firstChild and
 * nextSibling, and a terminal node's termIndex points into the aligned displays and scores lists.
 * insert builds paths and grows the arrays, while find and scoreOf only read them. Because keys
 * are lower-cased with Locale.ROOT, "Apple" and "apple" share one entry.
 */
package suggest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Trie (prefix tree) where each node can hold a display string + score.
 * When the same key is inserted twice, the higher score wins.
 */
public final class ScoredTrie {

    /**
     * Node 0 is the root; its keys slot is never read.
     */
    public int nodeCount = 1; // root = node 0
    public char[] keys = new char[1024];
    public int[] firstChild;
    public int[] nextSibling;
    public int[] termIndex; // -1 if not terminal
    /**
     * -1 means no word has passed through yet; every node on a word's path, including the root,
     * rises to that word's score.
     */
    public float[] maxScores; // max score of the words passing through each node

    // Storage for terminal nodes
    public final ArrayList<String> displays;
    public final ArrayList<Float> scores;

    public ScoredTrie() {
        firstChild = new int[1024];
        Arrays.fill(firstChild, -1);
        nextSibling = new int[1024];
        Arrays.fill(nextSibling, -1);
        termIndex = new int[1024];
        Arrays.fill(termIndex, -1);
        maxScores = new float[1024];
        Arrays.fill(maxScores, -1f);
        displays = new ArrayList<>();
        scores = new ArrayList<>();
    }

    /**
     * Returns the entry's index in displays and scores, or -1 when the path is missing or ends at
     * a non-terminal node; an empty word checks the root.
     */
    public final int find(String word) {
        String key = word.toLowerCase(Locale.ROOT);
        int node = 0;
        for (int pos = 0; pos < key.length(); pos++) {
            char ch = key.charAt(pos);
            int child = firstChild[node];
            // Scans the siblings one by one, so lookup cost grows with the number of distinct next
            // characters.
            while (child != -1 && keys[child] != ch) {
                child = nextSibling[child];
            }
            if (child == -1) return -1;
            node = child;
        }
        return termIndex[node];
    }

    public final float scoreOf(String word) {
        int idx = find(word);
        // -1 signals absence, so real scores are expected to stay above it.
        return idx < 0 ? -1f : scores.get(idx);
    }

    public final void insert(String display, float score) {
        String key = display.toLowerCase(Locale.ROOT);

        // Root max score
        if (maxScores[0] < score) maxScores[0] = score;

        int node = 0;
        for (int pos = 0; pos < key.length(); pos++) {
            char ch = key.charAt(pos);
            // Find child
            int child = firstChild[node];
            while (child != -1 && keys[child] != ch) {
                child = nextSibling[child];
            }
            if (child == -1) {
                // Create
                if (nodeCount == keys.length) {
                    // The arrays double in size, and the new slots are set to -1 so each new node
                    // starts with no children, no sibling, no terminal and no score.
                    int newSize = keys.length * 2;
                    keys = Arrays.copyOf(keys, newSize);
                    firstChild = Arrays.copyOf(firstChild, newSize); Arrays.fill(firstChild, nodeCount, newSize, -1);
                    nextSibling = Arrays.copyOf(nextSibling, newSize); Arrays.fill(nextSibling, nodeCount, newSize, -1);
                    termIndex = Arrays.copyOf(termIndex, newSize); Arrays.fill(termIndex, nodeCount, newSize, -1);
                    maxScores = Arrays.copyOf(maxScores, newSize); Arrays.fill(maxScores, nodeCount, newSize, -1f);
                }
                child = nodeCount++;
                keys[child] = ch;
                // Each new child is pushed to the front of its parent's list, so siblings run in
                // reverse creation order.
                nextSibling[child] = firstChild[node];
                firstChild[node] = child;
            }
            node = child;
            // Update max score for node
            if (maxScores[node] < score) maxScores[node] = score;
        }

        // Handle terminal
        int currentTerm = termIndex[node];
        if (currentTerm >= 0) {
            // A strictly higher score replaces both the score and the display, while a tie keeps
            // the old one: "Apple" 0.5 then "apple" 0.7 stores "apple" with 0.7.
            if (score > scores.get(currentTerm)) {
                scores.set(currentTerm, score);
                displays.set(currentTerm, display); // Update display to new preferred case/form
            }
        } else {
            // The new index equals the current list size, which keeps displays and scores aligned
            // position by position.
            termIndex[node] = displays.size();
            displays.add(display);
            scores.add(score);
        }
    }
}
