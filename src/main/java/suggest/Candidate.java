/*
 * Immutable value holding a suggested word with its score, cost and completion flag, compared
 * field by field.
 */
package suggest;

public final class Candidate {

    public final String word;

    public final float score;

    public final float cost;

    public final boolean completion;

    public Candidate(String word, float score, float cost, boolean completion) {
        this.word = word;
        this.score = score;
        this.cost = cost;
        this.completion = completion;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Candidate)) return false;
        Candidate other = (Candidate) o;
        if (!word.equals(other.word)) return false;
        if (Float.compare(score, other.score) != 0) return false;
        if (Float.compare(cost, other.cost) != 0) return false;
        return completion == other.completion;
    }

    @Override
    public final int hashCode() {
        // Float.hashCode agrees with Float.compare equality, so equal candidates hash alike; a
        // null word throws here too.
        int h = word.hashCode();
        h = h * 31 + Float.hashCode(score);
        h = h * 31 + Float.hashCode(cost);
        h = h * 31 + Boolean.hashCode(completion);
        return h;
    }

    @Override
    public final String toString() {
        return "Candidate(word=" + word + ", score=" + score + ", cost=" + cost + ", completion=" + completion + ")";
    }
}
