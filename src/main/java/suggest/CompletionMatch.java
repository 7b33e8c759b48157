/*
 * Holds one search match: an integer id, a float cost and a flag for whether it is a completion.
 * Two matches are equal only when all three fields agree, and the hash and text form use the same
 * three fields.
 */
package suggest;

/**
 * Search DTO — materialized completion result.
 */
public final class CompletionMatch {
    public final int id;
    public final float cost;

    public final boolean completion;

    public CompletionMatch(int id, float cost, boolean completion) {
        this.id = id;
        this.cost = cost;
        this.completion = completion;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CompletionMatch)) {
            return false;
        }
        CompletionMatch other = (CompletionMatch) o;
        if (id != other.id) {
            return false;
        }
        // Float.compare makes two NaN costs equal and keeps 0.0 apart from -0.0, matching
        // Float.hashCode below.
        if (Float.compare(cost, other.cost) != 0) {
            return false;
        }
        return completion == other.completion;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31.
        int result = Integer.hashCode(id) * 31;
        result = (Float.hashCode(cost) + result) * 31;
        return Boolean.hashCode(completion) + result;
    }

    @Override
    public final String toString() {
        return "Match(id=" + id + ", cost=" + cost + ", completion=" + completion + ")";
    }
}
