package suggest;

import keyboard.KeyIndex;

import java.util.HashMap;

public final class SpellingCost {

    public static final HashMap cache = new HashMap();
    /**
     * When null, TrieSearcher charges a flat 1.0 for every substitution that is not an exact or
     * same-base-letter match.
     */
    public KeyIndex model;

    // Cost of dropping the typed letter at position i: doubled letters and apostrophes/hyphens are cheap.
    public static float letterCost(WordEntry word, int i) {
        String text = word.lowerCase;
        char current = text.charAt(i);
        // For "book", i=2 costs 0.4 because 'o' repeats; i=0 is never treated as doubled.
        return i > 0 && text.charAt(i - 1) == current ? 0.4f : current == '\'' || current == '-' ? 0.3f : 0.8f;
    }
}
