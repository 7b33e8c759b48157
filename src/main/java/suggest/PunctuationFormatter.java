/*
 * Turns dictated text into written text and prepares a suggestion for joining onto existing text.
 * formatText applies several passes in a fixed order: it trims the text, replaces spoken
 * punctuation words with symbols, capitalizes letters after sentence enders, then adds missing
 * spaces after punctuation. prepareInsertion capitalizes a suggestion after a sentence end and
 * adds a leading space only where one is needed. Both methods rely on the shared sentenceEnders
 * set, and prepareInsertion also uses noSpaceBefore.
 */
package suggest;

import app.obderia.ui.CommonUtilKt;
import app.collections.CollectionBuilders;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import kotlin.text.StringsKt;
import app.util.Pair;

/**
 * Pure utility functions for text formatting and punctuation handling.
 */
public abstract class PunctuationFormatter {

    /**
     * Applied in list order; dash maps to " -" so a space stays before the dash even though the
     * pattern consumes the whitespace before the spoken word.
     */
    public static final List<Pair> spokenPunctuation = CollectionBuilders.listOf(
            new Pair("new paragraph", "\n\n"),
            new Pair("new line", "\n"),
            new Pair("next line", "\n"),
            new Pair("question mark", "?"),
            new Pair("exclamation mark", "!"),
            new Pair("exclamation point", "!"),
            new Pair("full stop", "."),
            new Pair("period", "."),
            new Pair("comma", ","),
            new Pair("colon", ":"),
            new Pair("semicolon", ";"),
            new Pair("open bracket", "("),
            new Pair("close bracket", ")"),
            new Pair("dash", " -"),
            new Pair("smiley face", ":)")
    );

    /**
     * A suggestion starting with one of these characters is joined to the text without a leading
     * space.
     */
    public static final Set<Character> noSpaceBefore = CommonUtilKt.setOf(new Character[]{'.', ',', '!', '?', ':', ';', ')', '\n'});
    /**
     * Includes newline, so a letter on a new line is also capitalized.
     */
    public static final Set<Character> sentenceEnders = CommonUtilKt.setOf(new Character[]{'.', '!', '?', '\n'});

    /**
     * Prepares the currently selected suggestion for insertion by handling
     * joining logic (spaces, auto-capitalization).
     */
    public static String prepareInsertion(String text, String suggestion, boolean isAtSentenceBeginning) {
        // Returning early also protects the charAt(0) calls below.
        if (suggestion.length() == 0) return suggestion;
        String result = suggestion;

        // Determine if we should capitalize based on context
        boolean atSentenceEnd;
        if (!StringsKt.isBlank(text)) {
            int end = text.length();
            // Trailing whitespace is skipped, so "Done.  " still counts as ending with '.'.
            while (end > 0 && CommonUtilKt.isWhitespaceChar(text.charAt(end - 1))) {
                end--;
            }
            String trimmed = text.substring(0, end);
            Character last = trimmed.length() == 0 ? null : trimmed.charAt(trimmed.length() - 1);
            atSentenceEnd = last != null && sentenceEnders.contains(last);
        } else {
            atSentenceEnd = true; // Empty text is effectively a sentence start
        }

        // Capitalizes only when the caller's flag and the text's context agree; text "Done." with
        // suggestion "next" gives "Next".
        if (isAtSentenceBeginning && atSentenceEnd) {
            result = Character.toUpperCase(result.charAt(0)) + result.substring(1);
        }

        // Text "Hi" with suggestion "there" gives " there", while suggestion "," stays ","; empty
        // text or text ending in whitespace gets no space.
        if (text.length() > 0 && !CommonUtilKt.isWhitespaceChar(StringsKt.last(text))) {
            if (!noSpaceBefore.contains(result.charAt(0))) {
                result = " ".concat(result);
            }
        }
        return result;
    }

    /**
     * Formats raw dictated text: trims it, converts spoken punctuation (English only, when enabled),
     * capitalizes the first letter after sentence-ending punctuation and adds a missing space after [.,!?;:].
     */
    public static String formatText(String raw, String language, boolean replaceSpokenPunctuation) {
        String text = StringsKt.trim(raw).toString();

        // Spoken punctuation replacement
        if (replaceSpokenPunctuation && language.equals("en")) {
            for (Pair entry : spokenPunctuation) {
                String spoken = (String) entry.first;
                String symbol = (String) entry.second;
                // (?i) makes the match case-insensitive, and \s* removes the space before the
                // word, so "ok Comma then" becomes "ok, then".
                String pattern = "(?i)\\s*\\b" + spoken + "\\b";
                Pattern regex = Pattern.compile(pattern);
                text = regex.matcher(text).replaceAll(symbol);
            }
            // Removes spaces left around inserted newlines: "a new line b" first becomes "a\n b"
            // and then "a\nb".
            Pattern newlinePattern = Pattern.compile(" *\n *");
            text = newlinePattern.matcher(text).replaceAll("\n");
        }

        StringBuilder chars = new StringBuilder(text);
        int length = chars.length();
        boolean capitalizeNext = false;
        // The flag starts false, so the very first letter is not capitalized; characters that are
        // neither letters nor enders keep it set, so "ok. 3 cats" becomes "ok. 3 Cats".
        for (int i = 0; i < length; i++) {
            char c = chars.charAt(i);
            if (sentenceEnders.contains(c)) {
                capitalizeNext = true;
            } else if (Character.isLetter(c)) {
                if (capitalizeNext) {
                    chars.setCharAt(i, Character.toUpperCase(c));
                }
                capitalizeNext = false;
            }
        }
        text = chars.toString();

        // The lookahead needs a following character that is not whitespace, punctuation or ')', so
        // "hi,there" becomes "hi, there" while "..." and a trailing "." stay unchanged.
        Pattern fixSpacesPattern = Pattern.compile("([.,!?;:])(?=[^\\s.,!?;:)])");
        text = fixSpacesPattern.matcher(text).replaceAll("$1 ");

        return text;
    }
}
