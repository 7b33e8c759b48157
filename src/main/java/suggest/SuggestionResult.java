/*
 * Holds the outcome of one suggestion pass: the typed text, the chosen primary word, whether that
 * word is a correction, a list of alternatives and whether the typed text is itself valid.
 * Equality, hashing and the text form each cover all five fields.
 */
package suggest;

import java.util.List;
import java.util.Objects;

/**
 * Result model — ranked correction/completion output.
 */
public final class SuggestionResult {
    public final String typed;

    public final String primary;

    public final boolean corrected;
    public final List<String> alternatives;
    public final boolean typedIsValid;

    public SuggestionResult(String typed,
                            String primary,
                            boolean corrected,
                            List<String> alternatives,
                            boolean typedIsValid) {
        this.typed = typed;
        this.primary = primary;
        this.corrected = corrected;
        // The list is stored as passed, so later changes made by the caller show through this
        // object.
        this.alternatives = alternatives;
        this.typedIsValid = typedIsValid;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SuggestionResult)) {
            return false;
        }
        SuggestionResult other = (SuggestionResult) o;
        if (!Objects.equals(typed, other.typed)) {
            return false;
        }
        if (!Objects.equals(primary, other.primary)) {
            return false;
        }
        if (corrected != other.corrected) {
            return false;
        }
        // List equality compares elements pairwise in order, so the same alternatives in another
        // order make the results unequal.
        if (!Objects.equals(alternatives, other.alternatives)) {
            return false;
        }
        return typedIsValid == other.typedIsValid;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31, so results that are equal
        // give the same hash.
        int result = typed.hashCode() * 31;
        result = (primary.hashCode() + result) * 31;
        result = (Boolean.hashCode(corrected) + result) * 31;
        result = (alternatives.hashCode() + result) * 31;
        return Boolean.hashCode(typedIsValid) + result;
    }

    @Override
    public final String toString() {
        // Fields appear in declaration order, with the list printed by its own toString.
        return "SuggestionResult(typed=" + typed + ", primary=" + primary + ", corrected=" + corrected
                + ", alternatives=" + alternatives + ", typedIsValid=" + typedIsValid + ")";
    }
}
