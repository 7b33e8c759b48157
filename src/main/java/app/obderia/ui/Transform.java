package app.obderia.ui;

import java.util.Locale;

import app.util.UnreachableError;
import functions.Mapper;
import suggest.Candidate;
import suggest.WordSuggester;

public final class Transform implements Mapper {
    public final int kind;
    public final Object arg;

    public Transform(int i, Object obj) {
        this.kind = i;
        this.arg = obj;
    }

    @Override
    public final Object map(Object obj) {
        int i = this.kind;
        Object obj2 = this.arg;
        switch (i) {
            case 0:
                // Applies the shift state to the word
                String word = (String) obj;
                int ordinal = ((ToggleState) obj2).ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            word = word.toUpperCase(Locale.ROOT);
                        } else {
                            throw new UnreachableError();
                        }
                    } else {
                        Object companion = WordSuggester.Companion;
                        word = InputMath.capitalize(word);
                    }
                }
                return word;
            default:
                Candidate candidate = (Candidate) obj;
                Object companion = WordSuggester.Companion;
                String candidateWord = candidate.word;
                return InputMath.transferCase((String) obj2, candidateWord);
        }
    }
}
