/*
 * Extends a comparison with a second step or an outside table, chosen by kind. Kinds 0 and 1 run a
 * SortComparator delegate and, on a tie, compare ClipEntry times with obj2's time first, the same
 * swap the pinned comparison uses. Kinds 2 and 3 sort integer indices by the Float score at that
 * index in the delegate's trie or dictionary scores, again with arguments swapped.
 */
package app.obderia.ui;

import suggest.SuggestionFinder;
import suggest.WordSuggester;

import java.util.Comparator;

public final class TieBreakComparator implements Comparator {
    public final int kind;
    public final Object delegate;

    public TieBreakComparator(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                int compare = ((SortComparator) this.delegate).compare(obj, obj2);
                if (compare != 0) {
                    return compare;
                }
                return CommonUtilKt.compareNullable(Long.valueOf(((ClipEntry) obj2).time), Long.valueOf(((ClipEntry) obj).time));
            case 1:
                int compare2 = ((SortComparator) this.delegate).compare(obj, obj2);
                if (compare2 != 0) {
                    return compare2;
                }
                return CommonUtilKt.compareNullable(Long.valueOf(((ClipEntry) obj2).time), Long.valueOf(((ClipEntry) obj).time));
            case 2:
                Object delegate = this.delegate;
                // Both indices must lie within scores, and the delegate must be a
                // SuggestionFinder; for indices 4 and 7, scores.get(7) is compared against
                // scores.get(4).
                return CommonUtilKt.compareNullable((Float) ((SuggestionFinder) delegate).trie.scores.get(((Number) obj2).intValue()), (Float) ((SuggestionFinder) delegate).trie.scores.get(((Number) obj).intValue()));
            default:
                Object delegate2 = this.delegate;
                return CommonUtilKt.compareNullable((Float) ((WordSuggester) delegate2).dictionary.scores.get(((Number) obj2).intValue()), (Float) ((WordSuggester) delegate2).dictionary.scores.get(((Number) obj).intValue()));
        }
    }
}
