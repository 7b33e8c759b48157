package suggest;

import java.util.Comparator;

import app.obderia.ui.CommonUtilKt;
import kotlin.collections.IndexedValue;

/**
 * Ranking comparator — places the best correction/completion candidates first.
 */
public final class CandidateComparator implements Comparator {
    public final WordSuggester scorer;
    public final String previousWord;

    public CandidateComparator(WordSuggester scorer, String previousWord) {
        this.scorer = scorer;
        this.previousWord = previousWord;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Scores are compared in reverse so the highest score sorts first;
        // later positions are penalized by 0.6 per index.
        IndexedValue bEntry = (IndexedValue) b;
        String bValue = (String) bEntry.getValue();
        // For example, an index of 2 lowers its score by 1.2.
        float bPenalized = scorer.unigramScore(bValue) + (-bEntry.getIndex()) * 0.6f;
        float bScore = scorer.bigramScore(previousWord, bValue) + bPenalized;

        IndexedValue aEntry = (IndexedValue) a;
        String aValue = (String) aEntry.getValue();
        float aPenalized = scorer.unigramScore(aValue) + (-aEntry.getIndex()) * 0.6f;
        float aScore = scorer.bigramScore(previousWord, aValue) + aPenalized;

        // Comparing b's score with a's gives the descending sort.
        return CommonUtilKt.compareNullable(bScore, aScore);
    }

}
