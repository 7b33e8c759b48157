/*
 * A single-argument function whose behaviour depends on kind. Kind 0 applies the casing of the
 * ToggleState in arg to a word; every other kind takes a Candidate and returns its word with the
 * case matched to the string in arg through InputMath.matchCase.
 */
package app.obderia.ui;

import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import suggest.Candidate;

public final class Transform implements Function1 {
    public final int kind;
    public final Object arg;

    public Transform(int i, Object obj) {
        this.kind = i;
        this.arg = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Object obj2 = this.arg;
        switch (i) {
            case 0:
                // Applies the shift state to the word
                String word = (String) obj;
                // Ordinal 0 returns the word unchanged, 1 capitalizes the first letter ("hello" to
                // "Hello"), 2 upper-cases all of it with Locale.ROOT ("HELLO"), and any other
                // ordinal throws.
                int ordinal = ((ToggleState) obj2).ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            word = word.toUpperCase(Locale.ROOT);
                        } else {
                            throw new NoWhenBranchMatchedException();
                        }
                    } else {
                        word = InputMath.capitalizeFirst(word);
                    }
                }
                return word;
            default:
                // This branch handles every kind other than 0, so a non-Candidate argument here
                // fails with a ClassCastException.
                Candidate candidate = (Candidate) obj;
                String candidateWord = candidate.word;
                return InputMath.matchCase((String) obj2, candidateWord);
        }
    }
}
