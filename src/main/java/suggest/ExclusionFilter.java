/*
 * Kotlin one-argument function that returns true for a string unless it equals one word exactly or
 * another ignoring case.
 */
package suggest;

import kotlin.jvm.functions.Function1;

/**
 * Filter predicate — candidate post-filtering rules.
 */
public final class ExclusionFilter implements Function1 {
    public final String excluded;
    public final String ignoredWord;

    public ExclusionFilter(String excluded, String ignoredWord) {
        this.excluded = excluded;
        this.ignoredWord = ignoredWord;
    }

    @Override
    public final Object invoke(Object o) {
        String it = (String) o;
        // The first test is case-sensitive and the second is not, so "The" passes an excluded
        // "the" but fails an ignoredWord "the".
        return (it == null ? excluded != null : !it.equals(excluded)) &&
                !it.equalsIgnoreCase(ignoredWord);
    }

}
