package suggest;

import java.util.Locale;

/**
 * A word entry: display text (original case), two float arrays and the lower-cased text.
 */
public final class WordEntry {
    public final String text;
    public final float[] weights;
    public final float[] positions;
    public final String lowerCase;

    public WordEntry(String text, float[] weights, float[] positions) {
        this.text = text;
        this.weights = weights;
        this.positions = positions;
        // Lower-cased once with Locale.ROOT; the arrays are kept as passed, not copied.
        lowerCase = text.toLowerCase(Locale.ROOT);
    }
}
