package suggest;

import java.util.Locale;

/**
 * A word entry: display text (original case), the touch x and y of each char, and the
 * lower-cased text.
 */
public final class WordEntry {
    public final String text;
    public final float[] xs;
    public final float[] ys;
    public final String lowerCase;

    public WordEntry(String text, float[] xs, float[] ys) {
        this.text = text;
        this.xs = xs;
        this.ys = ys;
        // Lower-cased once with Locale.ROOT; the arrays are kept as passed, not copied.
        lowerCase = text.toLowerCase(Locale.ROOT);
    }
}
