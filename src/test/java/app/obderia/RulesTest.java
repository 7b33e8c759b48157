/*
 * Checks the plain logic beneath typing without Android views: trie search costs for each kind of
 * edit, autocorrect thresholds by Aggressiveness, counting of learned words and bigrams, the
 * LexiconStore text format, dictation punctuation, and glide matching. Each test builds a small
 * ScoredTrie from word and score pairs and feeds in typed words that have no touch positions.
 * Costs therefore come from spelling alone unless a key model is set. The shared QWERTY KeyIndex
 * supplies key centres, both for key-distance costs and for building synthetic glide paths.
 */
package app.obderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import keyboard.Alphabets;
import keyboard.Key;
import keyboard.KeyIndex;
import keyboard.KeyShape;
import keyboard.KeyboardLayouts;
import keyboard.LayoutSpec;
import keyboard.Page;
import org.junit.Test;
import suggest.Aggressiveness;
import suggest.CompletionMatch;
import suggest.LexiconStore;
import suggest.PunctuationFormatter;
import suggest.ScoredTrie;
import suggest.SpellingCost;
import suggest.SuggestionFinder;
import suggest.SuggestionResult;
import suggest.TrieSearcher;
import suggest.WordEntry;
import suggest.WordSuggester;

/** The rules under suggestions, autocorrect, learning, glide and dictation. */
public class RulesTest {
    /**
     * Built once and shared by every test that sets it as a model.
     */
    private static final KeyIndex QWERTY = KeyboardLayouts.INSTANCE.buildLayout(
            new LayoutSpec(Alphabets.QWERTY, Page.LETTERS, KeyShape.HEX, false, false, 3f, true, false));

    /**
     * Arguments alternate word then score, so trie("the", 6f) inserts one word. An odd count fails
     * at wordsAndScores[i + 1], and an int score fails the Float cast.
     */
    private static ScoredTrie trie(Object... wordsAndScores) {
        ScoredTrie trie = new ScoredTrie();
        for (int i = 0; i < wordsAndScores.length; i += 2) trie.insert((String) wordsAndScores[i], (Float) wordsAndScores[i + 1]);
        return trie;
    }

    private static WordEntry typed(String word) {
        // Every coordinate is NaN, so nothing can be priced by touch position. The second array is
        // a clone, so the two arrays are separate objects.
        float[] none = new float[word.length()];
        java.util.Arrays.fill(none, Float.NaN);
        return new WordEntry(word, none, none.clone());
    }

    /**
     * Searches with limits 2.5, 1 and 8, and keeps either completions or whole-word matches,
     * mapped from trie id to display form. If a word is found twice, put keeps the last cost seen.
     */
    private static Map<String, Float> costs(TrieSearcher searcher, ScoredTrie trie, String word, boolean completions) {
        Map<String, Float> found = new HashMap<>();
        for (Object o : searcher.findCandidates(typed(word), 2.5f, 1f, 8)) {
            CompletionMatch m = (CompletionMatch) o;
            if (m.completion == completions) found.put(trie.displays.get(m.id), m.cost);
        }
        return found;
    }

    @Test
    public void trieSearchChargesEachKindOfEdit() {
        ScoredTrie trie = trie("book", 3f, "don't", 3f, "café", 3f, "the", 6f, "bookshelf", 3f, "hat", 3f, "hot", 3f);
        TrieSearcher searcher = new TrieSearcher(trie, new SpellingCost());
        // The costs price each edit: exact match 0, an extra letter 0.4, a missing letter 0.15, a
        // dropped apostrophe or accent 0.05, a swap 0.6, and a substitution 1 when there is no key
        // model.
        assertEquals(0f, costs(searcher, trie, "book", false).get("book"), 1e-4);
        assertEquals(0.4f, costs(searcher, trie, "boook", false).get("book"), 1e-4);
        assertEquals(0.15f, costs(searcher, trie, "bok", false).get("book"), 1e-4);
        assertEquals(0.05f, costs(searcher, trie, "dont", false).get("don't"), 1e-4);
        assertEquals(0.05f, costs(searcher, trie, "cafe", false).get("café"), 1e-4);
        assertEquals(0.6f, costs(searcher, trie, "teh", false).get("the"), 1e-4);
        assertEquals(1f, costs(searcher, trie, "hit", false).get("hat"), 1e-4);
        // books is a prefix of bookshelf, so bookshelf comes back as a completion.
        assertTrue(costs(searcher, trie, "books", true).containsKey("bookshelf"));
        // An empty word yields no candidates at all.
        assertTrue(searcher.findCandidates(typed(""), 2.5f, 1f, 8).isEmpty());
        // A last argument of 0 returns whole-word matches and no completions.
        List<?> whole = searcher.findCandidates(typed("bok"), 2.5f, 1f, 0);
        assertTrue(!whole.isEmpty() && whole.stream().noneMatch(o -> ((CompletionMatch) o).completion));
        // With QWERTY as the model, a substitution is priced by key distance. i to o in hot costs
        // less than i to a in hat, but never less than 0.25.
        SpellingCost keys = new SpellingCost();
        keys.model = QWERTY;
        TrieSearcher near = new TrieSearcher(trie, keys);
        float neighbour = costs(near, trie, "hit", false).get("hot");
        float far = costs(near, trie, "hit", false).get("hat");
        assertTrue(neighbour + " < " + far, neighbour < far && neighbour >= 0.25f);
    }

    /**
     * Passes null as the second argument and asks for three suggestions.
     */
    private static SuggestionResult correct(WordSuggester s, String word, Aggressiveness a) {
        return s.getSuggestions(typed(word), null, 3, a);
    }

    @Test
    public void autocorrectRulesFollowTheAggressiveness() {
        WordSuggester s = new WordSuggester("en", trie("help", 3f, "hello", 3f, "the", 6f, "teh", 1f,
                "I", 5f, "Paris", 3f, "rare", 2f, "international", 3f), new LexiconStore());
        // Corrections keep the typed case: a leading capital gives Hello and all caps gives HELLO.
        assertEquals("Hello", correct(s, "Helo", Aggressiveness.NORMAL).primary);
        assertEquals("HELLO", correct(s, "HELO", Aggressiveness.NORMAL).primary);
        assertFalse(correct(s, "helo", Aggressiveness.OFF).corrected);
        // One substitution in hrlp is corrected at NORMAL but not at MILD. hrlpz adds a second
        // edit, which only AGGRESSIVE corrects.
        assertTrue(correct(s, "hrlp", Aggressiveness.NORMAL).corrected);
        assertFalse(correct(s, "hrlp", Aggressiveness.MILD).corrected);
        assertTrue(correct(s, "hrlpz", Aggressiveness.AGGRESSIVE).corrected);
        assertFalse(correct(s, "hrlpz", Aggressiveness.NORMAL).corrected);
        // rare has score 2, and a candidate scoring under 2.4 is not taken at any level.
        assertFalse("a candidate below 2.4 is never taken", correct(s, "rarr", Aggressiveness.AGGRESSIVE).corrected);
        assertFalse("one letter is never corrected", correct(s, "j", Aggressiveness.AGGRESSIVE).corrected);
        // These fixed replacements apply even at MILD: alot splits into a lot, i becomes I, and
        // paris takes the trie's capital.
        assertEquals("a lot", correct(s, "alot", Aggressiveness.MILD).primary);
        assertEquals("I", correct(s, "i", Aggressiveness.MILD).primary);
        assertEquals("Paris", correct(s, "paris", Aggressiveness.MILD).primary);
        // teh is itself in the trie with score 1, yet NORMAL swaps it for the stronger the, while
        // MILD leaves it.
        assertEquals("the", correct(s, "teh", Aggressiveness.NORMAL).primary);
        assertFalse(correct(s, "teh", Aggressiveness.MILD).corrected);
        // Once learned, teh is kept. Ignoring Helo then stops corrections of helo typed in lower
        // case, even at AGGRESSIVE.
        s.learnWord("teh", null);
        assertFalse("a word the user typed stays", correct(s, "teh", Aggressiveness.NORMAL).corrected);
        s.ignoreWord("Helo");
        assertFalse(correct(s, "helo", Aggressiveness.AGGRESSIVE).corrected);
        // Mixed case and digits mark a word as intended, so neither is corrected.
        assertFalse("camel case counts as known", correct(s, "HeLo", Aggressiveness.AGGRESSIVE).corrected);
        assertFalse("digits count as known", correct(s, "he1o", Aggressiveness.AGGRESSIVE).corrected);
    }

    @Test
    public void learningAddsWordsToTheLearnedListFromTheSecondUse() {
        WordSuggester s = new WordSuggester("en", trie("the", 6f), new LexiconStore());
        // The first use only counts. The second puts zorbix into the learned list with
        // learnWeight(2) and brings the the-to-zorbix bigram count to 2.
        s.learnWord("zorbix", "the");
        assertTrue(s.learned.find("zorbix") < 0);
        s.learnWord("zorbix", "the");
        assertEquals(WordSuggester.learnWeight(2), s.learned.scoreOf("zorbix"), 1e-4);
        assertEquals(2, s.model.bigramCounts.get("the").get("zorbix").intValue());
        // Words already in the dictionary and all-digit words are never added.
        s.learnWord("the", null);
        assertTrue("dictionary words are not copied", s.learned.find("the") < 0);
        s.learnWord("42", null);
        assertEquals(0, s.model.getWordCount("42"));
        assertTrue(s.bigramScore("the", "zorbix") > 0);
        // i followed by am scores 0.8 although nothing here was learned.
        assertEquals(0.8f, s.bigramScore("i", "am"), 1e-4);
    }

    @Test
    public void lexiconLoadsAndSerializesItsModel() {
        LexiconStore store = new LexiconStore();
        // Lines are tab-separated, either w word count or b first second count, ending in \n, \r\n
        // or \r. A bad count or an unknown tag is skipped, and a later line for the same word
        // replaces the count, so cat ends at 5.
        store.load("w\tcat\t3\r\nw\tdog\tx\nb\tthe\tcat\t2\rjunk\nw\tcat\t5\n");
        assertEquals(5, store.getWordCount("cat"));
        assertEquals(0, store.getWordCount("dog"));
        assertEquals(2, store.bigramCounts.get("the").get("cat").intValue());
        // Loading leaves the store clean.
        assertFalse(store.dirty);
        // Blank words and words over 40 characters are rejected without marking the store dirty.
        store.addWord("  ", 1);
        store.addWord("x".repeat(41), 1);
        assertFalse(store.dirty);
        // The reload shows the first word of a bigram lower-cased and the second keeping its case,
        // giving the then Dog.
        store.addBigram("The", "Dog");
        store.addBigram("", "dog");
        assertTrue(store.dirty);
        LexiconStore copy = new LexiconStore();
        // serialize clears the dirty flag, and its output loads back into equal maps.
        copy.load(store.serialize());
        assertFalse(store.dirty);
        assertEquals(store.wordCounts, copy.wordCounts);
        assertEquals(store.bigramCounts, copy.bigramCounts);
        assertEquals(1, copy.bigramCounts.get("the").get("Dog").intValue());
        // With over 20000 words, serialize trims the map to 20000, and low counts such as w4 are
        // dropped.
        for (int i = 0; i < 20005; i++) store.wordCounts.put("w" + i, i);
        store.serialize();
        assertEquals(20000, store.wordCounts.size());
        assertFalse(store.wordCounts.containsKey("w4"));
    }

    @Test
    public void dictationIsFormattedToFitTheTextBeforeIt() {
        // For en with the flag on, spoken punctuation becomes marks, new line becomes a line
        // break, a letter after a sentence end or break is capitalised, and outer spaces go. The
        // first word stays as dictated, and fr text is left unchanged.
        assertEquals("wait, then\nNext one? Yes.", PunctuationFormatter.formatText("  wait comma then new line next one question mark yes period ", "en", true));
        assertEquals("Attendez comma", PunctuationFormatter.formatText("Attendez comma", "fr", true));
        assertEquals("wait comma", PunctuationFormatter.formatText("wait comma", "en", false));
        // With the flag off, spoken words stay, but a comma still gets a space after it.
        assertEquals("a, b", PunctuationFormatter.formatText("a,b", "en", false));
        // A space is added after a word, and a capital follows a sentence end or starts empty
        // text, but only with the flag on. Punctuation gets no space, and empty input returns
        // empty.
        assertEquals(" world", PunctuationFormatter.prepareInsertion("Hello", "world", true));
        assertEquals("World", PunctuationFormatter.prepareInsertion("Hi. ", "world", true));
        assertEquals("world", PunctuationFormatter.prepareInsertion("Hi. ", "world", false));
        assertEquals(",", PunctuationFormatter.prepareInsertion("Hi", ",", true));
        assertEquals("World", PunctuationFormatter.prepareInsertion("", "world", true));
        assertEquals("", PunctuationFormatter.prepareInsertion("Hi", "", true));
    }

    /**
     * Puts 8 evenly spaced points on each segment between consecutive letters' key centres, then
     * the last centre. For example, the gives 2 * 8 + 1 = 17 points, returned as an x row and a y
     * row. An empty string fails at charAt(-1).
     */
    private static float[][] pathThrough(String letters) {
        List<float[]> points = new ArrayList<>();
        for (int i = 0; i + 1 < letters.length(); i++) {
            Key a = QWERTY.firstKeyFor(letters.charAt(i)), b = QWERTY.firstKeyFor(letters.charAt(i + 1));
            for (int s = 0; s < 8; s++) points.add(new float[] {a.cx + (b.cx - a.cx) * s / 8, a.cy + (b.cy - a.cy) * s / 8});
        }
        Key last = QWERTY.firstKeyFor(letters.charAt(letters.length() - 1));
        points.add(new float[] {last.cx, last.cy});
        float[][] xy = new float[2][points.size()];
        for (int i = 0; i < points.size(); i++) { xy[0][i] = points.get(i)[0]; xy[1][i] = points.get(i)[1]; }
        return xy;
    }

    @Test
    public void glidePathsMatchWordsByTheirEndsAndShape() {
        SuggestionFinder finder = new SuggestionFinder(trie("the", 6f, "tree", 3f, "tie", 4f, "toe", 3f, "hello", 4f, "it's", 5f));
        float[][] path = pathThrough("the");
        // Without a key model, no path is matched.
        assertTrue(finder.suggest(path[0], path[1], path[0].length, 5).isEmpty());
        finder.model = QWERTY;
        assertEquals("the", finder.suggest(path[0], path[1], path[0].length, 5).get(0));
        // The path for helo has a single l, yet hello ranks first.
        float[][] hello = pathThrough("helo");
        assertEquals("hello", finder.suggest(hello[0], hello[1], hello[0].length, 5).get(0));
        // A point count of 1 is too short to match any word.
        assertTrue(finder.suggest(path[0], path[1], 1, 5).isEmpty());
        float[][] its = pathThrough("its");
        // The apostrophe word is not offered for a path through i, t and s.
        assertFalse(finder.suggest(its[0], its[1], its[0].length, 5).contains("it's"));
    }
}
