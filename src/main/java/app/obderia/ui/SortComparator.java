/*
 * Picks one ordering by kind: clip entries by pinned flag, Pairs by their second value, map
 * entries by their Integer or Float value, and Candidates by score. Cases that pass obj2 before
 * obj reverse the order that cases 2 and 4 give.
 */
package app.obderia.ui;

import suggest.Candidate;

import java.util.Comparator;
import java.util.Map;
import kotlin.Pair;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Only the pinned flag is compared, so entries with equal flags tie;
                // TieBreakComparator kinds 0 and 1 then break the tie by time.
                return CommonUtilKt.compareNullable(((ClipEntry) obj2).pinned, ((ClipEntry) obj).pinned);
            case 1:
                return CommonUtilKt.compareNullable(((ClipEntry) obj2).pinned, ((ClipEntry) obj).pinned);
            case 2:
                return CommonUtilKt.compareNullable((Comparable) ((Pair) obj).getSecond(), (Comparable) ((Pair) obj2).getSecond());
            case 3:
                return CommonUtilKt.compareNullable((Float) ((Pair) obj2).getSecond(), (Float) ((Pair) obj).getSecond());
            case 4:
                return CommonUtilKt.compareNullable((Float) ((Pair) obj).getSecond(), (Float) ((Pair) obj2).getSecond());
            case 5:
                return CommonUtilKt.compareNullable((Integer) ((Map.Entry) obj2).getValue(), (Integer) ((Map.Entry) obj).getValue());
            case 6:
                return CommonUtilKt.compareNullable((Float) ((Map.Entry) obj2).getValue(), (Float) ((Map.Entry) obj).getValue());
            case 7:
                return CommonUtilKt.compareNullable(((Candidate) obj2).score, ((Candidate) obj).score);
        }
        // Any kind other than 0 to 7 also sorts Candidates by score, in the same swapped order as
        // case 7.
        return CommonUtilKt.compareNullable(((Candidate) obj2).score, ((Candidate) obj).score);
    }
}
