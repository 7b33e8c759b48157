/*
 * Ranks word candidates for a keyboard: it turns a typed WordEntry into an autocorrection choice
 * and a short suggestion strip, and learns words from what the user types. getSuggestions searches
 * the built-in ScoredTrie and a second trie of learned words through TrieSearcher instances that
 * share one SpellingCost. It scores each match with trie score, edit cost, unigram and bigram
 * counts from LexiconStore and, for English, a fixed next-word table. suggest then picks at most
 * one correction from the non-completion candidates. learnWord, ignoreWord and rebuildLearned feed
 * the learned trie, and the public methods that touch shared tables lock on this instance.
 */
package suggest;

import app.collections.CollectionBuilders;
import app.collections.CollectionSizes;
import app.obderia.ui.CardFactory;
import app.obderia.ui.InputMath;
import app.obderia.ui.SortComparator;
import app.obderia.ui.Transform;
import keyboard.KeyIndex;
import app.util.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Produces autocorrections and suggestion lists from the built-in dictionary
 * and from words learned while typing.
 */
public final class WordSuggester {
    // ── Language helper tables (en only) ─────────────────────────────────────

    public static final Object fixes = MapsKt.mapOf(new Pair("alot", "a lot"), new Pair("i", "I"));
    /**
     * Returned as-is by getPredictions when the language is "en"; callers receive this shared
     * static list, not a copy.
     */
    public static final List capitalWords = CollectionBuilders.listOf(new String[]{"I", "The", "Thanks", "Hi", "Yes", "Ok", "It", "We"});
    /** Lower-case word → words that commonly follow it. */
    public static final Object nextWords;

    static {
        // The array size must match the 48 assignments below, because a null slot would reach
        // MapsKt.mapOf.
        Pair[] pairs = new Pair[48];
        pairs[0] = new Pair("i", CollectionBuilders.listOf(new String[]{"am", "have", "think", "don't", "will", "was", "can", "love", "just", "need"}));
        pairs[1] = new Pair("i'm", CollectionBuilders.listOf(new String[]{"not", "so", "going", "sure", "sorry", "on", "at", "in"}));
        pairs[2] = new Pair("i'll", CollectionBuilders.listOf(new String[]{"be", "have", "send", "call", "let", "see"}));
        pairs[3] = new Pair("you", CollectionBuilders.listOf(new String[]{"are", "can", "know", "have", "want", "too", "guys"}));
        pairs[4] = new Pair("the", CollectionBuilders.listOf(new String[]{"best", "same", "first", "other", "way", "time", "end"}));
        pairs[5] = new Pair("thank", CollectionsKt.listOf("you"));
        pairs[6] = new Pair("thanks", CollectionBuilders.listOf(new String[]{"for", "so", "again", "a"}));
        pairs[7] = new Pair("how", CollectionBuilders.listOf(new String[]{"are", "about", "much", "do", "is", "was"}));
        pairs[8] = new Pair("what", CollectionBuilders.listOf(new String[]{"is", "are", "do", "about", "time", "happened"}));
        pairs[9] = new Pair("it", CollectionBuilders.listOf(new String[]{"is", "was", "will", "would", "was"}));
        pairs[10] = new Pair("it's", CollectionBuilders.listOf(new String[]{"a", "not", "so", "the", "been"}));
        pairs[11] = new Pair("is", CollectionBuilders.listOf(new String[]{"the", "a", "it", "that", "not", "going"}));
        pairs[12] = new Pair("are", CollectionBuilders.listOf(new String[]{"you", "we", "the", "they", "not"}));
        pairs[13] = new Pair("we", CollectionBuilders.listOf(new String[]{"are", "can", "have", "will", "need", "should"}));
        pairs[14] = new Pair("to", CollectionBuilders.listOf(new String[]{"the", "be", "get", "do", "go", "see", "make"}));
        pairs[15] = new Pair("of", CollectionBuilders.listOf(new String[]{"the", "course", "my", "a", "this"}));
        pairs[16] = new Pair("in", CollectionBuilders.listOf(new String[]{"the", "a", "my", "this", "an"}));
        pairs[17] = new Pair("on", CollectionBuilders.listOf(new String[]{"the", "my", "it", "a", "your"}));
        pairs[18] = new Pair("my", CollectionBuilders.listOf(new String[]{"way", "phone", "friend", "mom", "life", "god"}));
        pairs[19] = new Pair("for", CollectionBuilders.listOf(new String[]{"the", "a", "you", "me", "your", "sure"}));
        pairs[20] = new Pair("and", CollectionBuilders.listOf(new String[]{"I", "the", "then", "a", "it"}));
        pairs[21] = new Pair("a", CollectionBuilders.listOf(new String[]{"lot", "few", "little", "good", "great", "bit"}));
        pairs[22] = new Pair("good", CollectionBuilders.listOf(new String[]{"morning", "night", "luck", "job", "to", "idea"}));
        pairs[23] = new Pair("see", CollectionBuilders.listOf(new String[]{"you", "the", "it", "if"}));
        pairs[24] = new Pair("let", CollectionBuilders.listOf(new String[]{"me", "us", "you"}));
        pairs[25] = new Pair("let's", CollectionBuilders.listOf(new String[]{"go", "do", "see", "get", "meet"}));
        pairs[26] = new Pair("can", CollectionBuilders.listOf(new String[]{"you", "I", "we", "be", "do"}));
        pairs[27] = new Pair("will", CollectionBuilders.listOf(new String[]{"be", "you", "do", "have", "send"}));
        pairs[28] = new Pair("have", CollectionBuilders.listOf(new String[]{"a", "to", "you", "been", "the", "fun"}));
        pairs[29] = new Pair("going", CollectionBuilders.listOf(new String[]{"to", "on", "out"}));
        pairs[30] = new Pair("want", CollectionBuilders.listOf(new String[]{"to", "a", "you", "it"}));
        pairs[31] = new Pair("need", CollectionBuilders.listOf(new String[]{"to", "a", "you", "help", "it"}));
        pairs[32] = new Pair("please", CollectionBuilders.listOf(new String[]{"let", "send", "call", "find", "check"}));
        pairs[33] = new Pair("do", CollectionBuilders.listOf(new String[]{"you", "not", "it", "we", "that"}));
        pairs[34] = new Pair("don't", CollectionBuilders.listOf(new String[]{"know", "have", "want", "think", "worry"}));
        pairs[35] = new Pair("call", CollectionBuilders.listOf(new String[]{"me", "you", "it"}));
        pairs[36] = new Pair("talk", CollectionBuilders.listOf(new String[]{"to", "about", "soon", "later"}));
        pairs[37] = new Pair("love", CollectionBuilders.listOf(new String[]{"you", "it", "the", "this"}));
        pairs[38] = new Pair("miss", CollectionsKt.listOf("you"));
        pairs[39] = new Pair("happy", CollectionBuilders.listOf(new String[]{"birthday", "to", "new", "holidays"}));
        pairs[40] = new Pair("no", CollectionBuilders.listOf(new String[]{"problem", "worries", "idea", "one", "way"}));
        pairs[41] = new Pair("sounds", CollectionBuilders.listOf(new String[]{"good", "great", "like"}));
        pairs[42] = new Pair("at", CollectionBuilders.listOf(new String[]{"the", "home", "work", "least", "all"}));
        pairs[43] = new Pair("so", CollectionBuilders.listOf(new String[]{"much", "I", "the", "good", "far"}));
        pairs[44] = new Pair("that", CollectionBuilders.listOf(new String[]{"is", "was", "I", "the", "would"}));
        pairs[45] = new Pair("this", CollectionBuilders.listOf(new String[]{"is", "was", "weekend", "morning", "one"}));
        pairs[46] = new Pair("be", CollectionBuilders.listOf(new String[]{"there", "a", "the", "able"}));
        pairs[47] = new Pair("how's", CollectionBuilders.listOf(new String[]{"it", "your", "the"}));
        // Keys are lower-case; bigramScore lower-cases both words before looking them up, so
        // matching ignores case.
        nextWords = MapsKt.mapOf(pairs);
    }

    // ── Fields ────────────────────────────────────────────────────────────────

    public final ScoredTrie dictionary;
    /**
     * Searches only the built-in dictionary; getSuggestions asks it for up to 8 matches.
     */
    public final TrieSearcher baseLookup;

    /**
     * Compared with "en" to switch on the English-only tables: fixes, nextWords and capitalWords.
     */
    public final String language;
    /**
     * Holds the per-user unigram and bigram counts that drive unigramScore, bigramScore and which
     * words are learned.
     */
    public final LexiconStore model;
    /**
     * Holds lower-case forms only; suggest returns no correction for these, and isKnown treats
     * them as known.
     */
    public final HashSet ignoredWords;
    /**
     * Rebuilt wholesale by rebuildLearned and grown one word at a time by learnWord and
     * ignoreWord; it never holds a word the dictionary finds.
     */
    public ScoredTrie learned;
    /**
     * Must be recreated whenever learned is replaced, or searches would keep reading the old trie.
     */
    public TrieSearcher learnedLookup;
    public final SuggestionFinder swipeFinder;
    /**
     * Shared by both searchers, so the key index set through setKeyIndex affects dictionary and
     * learned searches alike.
     */
    public final SpellingCost spellingCost;
    /**
     * Resolved only on first use, by getPredictions for non-English languages.
     */
    public final Lazy candidateSource;

    // ── Init & locale ─────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    public WordSuggester(String language, ScoredTrie dictionary, LexiconStore model) {
        this.language = language;
        this.dictionary = dictionary;
        this.model = model;
        SpellingCost cost = new SpellingCost();
        cost.model = null;
        // The key index stays null until setKeyIndex supplies one.
        spellingCost = cost;
        this.baseLookup = new TrieSearcher(dictionary, spellingCost);

        ScoredTrie trie = learned = new ScoredTrie();
        this.learnedLookup = new TrieSearcher(trie, spellingCost);
        this.ignoredWords = new HashSet<>();
        // This must run after spellingCost is set, because rebuildLearned builds a new searcher with
        // it. It also replaces the trie created just above.
        rebuildLearned();
        // Built over the dictionary alone, so learned words are not part of its search.
        this.swipeFinder = new SuggestionFinder(dictionary);
        CardFactory provider = new CardFactory(2, this);
        this.candidateSource = new Lazy(provider);
    }

    // ── getSuggestions ────────────────────────────────────────────────────────

    public final synchronized SuggestionResult getSuggestions(
            final WordEntry wordEntry,
            final String previousWord,
            final int maxSuggestions,
            final Aggressiveness aggressiveness) {

        String text = wordEntry.text;
        int length = text.length();
        // Per-edit cost budget grows with typed length: 1–2 characters give 1.00, 3–4 give 1.60, 5
        // or more give 2.20.
        final float stepCost = length <= 2 ?
                1.00f : (length <= 4 ?
                        1.60f : 2.20f
        );
        // A typed word of length 3 gets 0.50 here; a single character gets 0.
        final float illegalDepth = length <= 1 ?
                0.00f : (length <= 3 ?
                        0.50f : 1.00f
        );

        // Base dictionary first (wins on equal score), then learned words.
        final LinkedHashMap<String, Candidate> byWord = new LinkedHashMap<>();
        // Holds only non-completion matches, so a prefix completion can never become an
        // autocorrection.
        final HashMap<String, Candidate> byWordNC = new HashMap<>();

        // Up to 8 dictionary matches and 4 learned matches.
        List<CompletionMatch> baseRaw = this.baseLookup.findCandidates(
                wordEntry,
                stepCost,
                illegalDepth,
                8);
        for (CompletionMatch c : baseRaw) {
            // Each match id indexes the trie's parallel displays and scores lists, so both lookups
            // must use the same trie the match came from.
            String word = dictionary.displays.get(c.id);
            float rawScore = ((Number) dictionary.scores.get(c.id)).floatValue();
            addCandidate(length, this, previousWord, byWord, byWordNC, word, rawScore, c);
        }
        // Runs after the dictionary loop, so when a learned word's key ties with a dictionary
        // entry on score, the dictionary entry already stored is kept.
        List<CompletionMatch> learnedRaw = learnedLookup.findCandidates(
                wordEntry,
                stepCost,
                illegalDepth,
                4);
        for (CompletionMatch c : learnedRaw) {
            String word = learned.displays.get(c.id);
            float rawScore = ((Number) learned.scores.get(c.id)).floatValue();
            addCandidate(length, this, previousWord, byWord, byWordNC, word, rawScore, c);
        }

        // byWord (includes completions) → suggestion list.
        // byWordNC (non-completions only) → suggest() pipeline.
        Collection<Candidate> values = byWord.values();
        // The order matters beyond display: suggest takes the first candidate that meets its
        // tests.
        List<Candidate> sortedAll = CollectionsKt.sortedWith(values, new SortComparator(7));
        boolean wordIsKnown = isKnown(text);
        List<Candidate> sortedNC = CollectionsKt.sortedWith(byWordNC.values(),
                new SortComparator(8));

        // suggest() uses non-completion-filtered list — completions must not drive autocorrect.
        String correction = aggressiveness == Aggressiveness.OFF ?
                null : suggest(wordEntry, wordIsKnown, sortedNC, aggressiveness);
        // With no correction the typed text itself is the top candidate, and it is passed to the
        // exclusion filter below.
        final String topCandidate = correction != null ? correction : text;

        // Keyboard strip: full pipeline including completions.
        // mapped -> exclude -> take.
        Sequence filtered = SequencesKt.map(
                CollectionsKt.asSequence(sortedAll),
                new Transform(1, text));
        // Filters the mapped candidates using the top candidate and the typed text before at most
        // maxSuggestions are taken; the sequence is lazy, so mapping stops once enough pass.
        ExclusionFilter exclusion = new ExclusionFilter(topCandidate, text);
        Sequence excluded = SequencesKt.filter(filtered, exclusion);
        List suggestionList = SequencesKt.toList(
                SequencesKt.take(excluded, maxSuggestions));
        // The flag is true only for a correction that differs from the text case-sensitively, so a
        // pure case change such as "i" to "I" counts.
        return new SuggestionResult(
                text,
                topCandidate,
                correction != null && !correction.equals(text),
                suggestionList,
                wordIsKnown);
    }

    /**
     * Scores one match and records it under its lower-case key in byWord, and also in byWordNC
     * when it is not a completion. Example: raw 5.0, cost 0.4 and a completion of 7 letters for 4
     * typed gives 5.0 − 1.0 − (3×0.05 + 0.35) = 3.5 before the unigram and bigram terms are added.
     */
    public static final void addCandidate(int length, WordSuggester suggester, String previousWord,
                                          LinkedHashMap byWord, HashMap byWordNC, String word,
                                          float rawScore, CompletionMatch match) {
        float cost = match.cost;
        float adjusted = rawScore - 2.5F * cost;
        boolean completion = match.completion;
        if (completion) {
            // Completions pay a fixed penalty plus a little per extra character.
            int extra = word.length() - length;
            // A completion shorter than the typed text gets no negative extra, so the penalty
            // never falls below 0.35.
            adjusted -= (extra < 0 ? 0 : extra) * 0.05F + 0.35F;
        }
        float unigram = suggester.unigramScore(word);
        float score = suggester.bigramScore(previousWord, word) + unigram + adjusted;
        // Lower-casing the key merges case variants such as "Apple" and "apple" into one candidate
        // slot.
        String key = word.toLowerCase(Locale.ROOT);
        Candidate candidate = new Candidate(word, score, cost, completion);
        Candidate existing = (Candidate) byWord.get(key);
        // The strict comparison keeps the earlier entry on a tie; replacing a value in a
        // LinkedHashMap keeps the key's first insertion position.
        if (existing == null || score > existing.score) {
            byWord.put(key, candidate);
        }
        if (!completion) {
            Candidate existingNC = (Candidate) byWordNC.get(key);
            if (existingNC == null || score > existingNC.score) {
                byWordNC.put(key, candidate);
            }
        }
    }

    /**
     * Decides whether a word counts as known: words with digits, spaces or other symbols, or with
     * mixed case after the first letter, are treated as known without a lookup; otherwise the
     * lower-cased word is checked against the dictionary, learned words and ignored words.
     */
    public final boolean isKnown(String word) {
        // Anything with characters other than letters, apostrophes and hyphens
        // is left alone.
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (!Character.isLetter(c) && c != '\'' && c != '-') {
                return true;
            }
        }
        // Mixed case with an upper-case letter after the first one (e.g. camel case)
        // counts as known.
        if (word.length() > 1) {
            String rest = StringsKt.drop(word, 1);
            for (int i = 0; i < rest.length(); i++) {
                if (Character.isUpperCase(rest.charAt(i))) {
                    // Only reached once some later letter is upper-case; an all-caps word such as
                    // "NASA" finds no lower-case letter, breaks out and falls through to the
                    // lookups.
                    for (int j = 0; j < word.length(); j++) {
                        char c = word.charAt(j);
                        if (Character.isLetter(c) && !Character.isUpperCase(c)) {
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        // The checks above read only the argument, so the lock is held just for the shared tries
        // and the ignore set.
        synchronized (this) {
            String wordLower = word.toLowerCase(Locale.ROOT);
            return dictionary.find(wordLower) >= 0 || learned.find(wordLower) >= 0 || ignoredWords.contains(wordLower);
        }
    }

    /**
     * Updates the shared SpellingCost and the swipe finder; the finder's cached index is cleared
     * only when the key index actually changes, so passing the same one again keeps it.
     */
    public final synchronized void setKeyIndex(KeyIndex keyIndex) {
        this.spellingCost.model = keyIndex;
        SuggestionFinder finder = this.swipeFinder;
        if (keyIndex != finder.model) {
            finder.model = keyIndex;
            finder.index = null;
        }
    }

    // ── Predictions ─────────────────────────────────────────────────────────

    public final List getPredictions() {
        List predictions;
        // English uses the fixed capitalWords list; other languages take up to six candidates from
        // the lazy source and capitalize each one with InputMath.capitalizeFirst.
        if (language.equals("en")) {
            predictions = WordSuggester.capitalWords;
        } else {
            // First six candidates, capitalized.
            Iterable top = CollectionsKt.take((List) candidateSource.getValue(), 6);
            ArrayList list = new ArrayList<>(CollectionSizes.estimateSize(top));
            for (String s : (Iterable<String>) top) {
                list.add(InputMath.capitalizeFirst(s));
            }
            predictions = list;
        }
        return predictions;
    }

    // ── Suggestion ────────────────────────────────────────────────────────────

    public final String suggest(WordEntry wordEntry, boolean wordIsKnown,
                                List candidates,
                                Aggressiveness aggressiveness) {
        // Checks run in a fixed order: ignored words, English fixes, casing restore, known-word
        // rules, then unknown-word rules; the first that returns ends the search.
        String word = wordEntry.text;
        String lower = wordEntry.lowerCase;
        if (ignoredWords.contains(lower)) {
            return null; // user ignored this word
        }
        if (language.equals("en")) {
            String fix = (String) ((Map) fixes).get(lower);
            if (fix != null) {
                // matchCase fits the fix to the typed word's casing before it is returned.
                return InputMath.matchCase(word, fix);
            }
        }
        // Typed in lower case: restore the dictionary's own casing.
        ScoredTrie d = dictionary;
        int knownId = d.find(lower);
        if (knownId >= 0) {
            String kword = d.displays.get(knownId);
            // Applies only when the word was typed fully in lower case and the dictionary's
            // display form differs from it.
            if (!kword.equals(lower) && word.equals(lower)) {
                return kword;
            }
        }

        if (wordIsKnown) {
            // The higher of the two trie scores measures how common the typed word already is.
            float knownFreq = Math.max(d.scoreOf(lower), learned.scoreOf(lower));
            final float SEEN_DELTA = 1.2f;
            final float BUILTIN_KNOWN_DELTA = 3.0f;
            LexiconStore model = this.model;
            // Known words the user has typed before, in either casing, are never corrected.
            if (model.getWordCount(word) <= 0 && model.getWordCount(lower) <= 0) {
                // exactCandidate: first candidate with cost ≤ 0.12, excluding the word itself.
                Candidate exactCandidate = null;
                for (Object item : candidates) {
                    Candidate c = (Candidate) item;
                    if (c.cost <= 0.12F && !c.word.equalsIgnoreCase(lower)) {
                        exactCandidate = c;
                        break;
                    }
                }
                if (exactCandidate != null) {
                    String exactWord = exactCandidate.word;
                    // Example: with knownFreq 2.0 the close candidate needs a dictionary score of
                    // at least 3.2 to replace the word.
                    if (d.scoreOf(exactWord) >= SEEN_DELTA + knownFreq) {
                        return InputMath.matchCase(word, exactWord);
                    }
                }

                // Rare known words: first candidate other than the word itself,
                // if it is close and far more frequent.
                if (aggressiveness != Aggressiveness.MILD &&
                        0.0F <= knownFreq && knownFreq <= 2.6F) {
                    Candidate third = null;
                    for (Object item : candidates) {
                        Candidate c = (Candidate) item;
                        if (!c.word.equalsIgnoreCase(lower)) {
                            third = c;
                            break;
                        }
                    }
                    if (third != null && third.cost <= 0.60f) {
                        String thirdWord = third.word;
                        // Example: with knownFreq 2.0 the candidate needs a dictionary score of at
                        // least 5.0.
                        if (d.scoreOf(thirdWord) >= knownFreq + BUILTIN_KNOWN_DELTA) {
                            return InputMath.matchCase(word, thirdWord);
                        }
                    }
                    return null;
                }
                return null;
            }

            return null;
        }
        // Single-character unknown words are never corrected.
        if (word.length() < 2) {
            return null;
        }

        // Unknown word: take the best candidate if it is close and common enough.
        Candidate first = (Candidate) CollectionsKt.firstOrNull(candidates);
        if (first == null) {
            return null;
        }
        String kw = first.word;
        float kwFreq = Math.max(d.scoreOf(kw), learned.scoreOf(kw));

        // Length-adaptive cost ceiling, scaled by aggressiveness.
        int length = word.length();
        float maxCost;
        if (length <= 2) {
            maxCost = 0.55F;
        } else if (length <= 4) {
            maxCost = 1.0F;
        } else if (length <= 7) {
            maxCost = 1.6F;
        } else {
            maxCost = 2.1F;
        }
        // Example: a 6-letter word starts at 1.6; the second constant scales it to 1.04, the
        // fourth raises it to 2.0, and the first sets −1, which rejects any candidate whose cost
        // is not below −1.
        switch (aggressiveness.ordinal()) {
            case 0:
                maxCost = -1.0F;
                break;
            case 1:
                maxCost *= 0.65F;
                break;
            case 2:
                break;
            case 3:
                maxCost += 0.4F;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        if (first.cost > maxCost) {
            return null;
        }
        // The candidate must also be common enough: its best trie score must reach 2.4.
        if (kwFreq < 2.4F) {
            return null;
        }
        // The correction may be at most two characters shorter than what was typed: for 8 typed
        // letters it needs at least 6.
        if (kw.length() < word.length() - 2) {
            return null;
        }
        return InputMath.matchCase(word, kw);
    }

    // ── Learning API ──────────────────────────────────────────────────────────

    public final synchronized void learnWord(String word, String prevWord) {
        // Empty input is ignored; input with no letter at all falls through the loop below and is
        // not counted either.
        if (word.length() == 0) {
            return;
        }

        // The loop only checks that at least one letter exists; the body runs once and returns.
        for (int i1 = 0; i1 < word.length(); i1++) {
            if (Character.isLetter(word.charAt(i1))) {
                // Captured before addWord so the word is inserted only when its count first
                // reaches 2 (from 1 to 2, weight learnWeight(2)); later uses do not re-insert or
                // reweight it until rebuildLearned.
                boolean wasLearnable = model.getWordCount(word) >= 2 && dictionary.find(word) < 0;
                model.addWord(word, 1);
                if (prevWord != null) {
                    model.addBigram(prevWord, word);
                }
                if (!wasLearnable && model.getWordCount(word) >= 2 && dictionary.find(word) < 0) {
                    learned.insert(word, learnWeight(model.getWordCount(word)));
                }
                return;
            }
        }
    }

    /**
     * For a count of 0 or less this returns 0. Otherwise it scales InputMath.log2(count + 1) by
     * 0.35 and caps the result at 1.2: a log2 result of 3 gives 1.05, and any result above about
     * 3.43 hits the cap.
     */
    public final float unigramScore(String str) {
        int freq = model.getWordCount(str);
        if (freq <= 0) {
            return 0.0f;
        }
        return Math.min(1.2f, InputMath.log2(freq + 1.0F) * 0.35f);
    }

    public final float bigramScore(String previous, String next) {
        if (previous == null) {
            return 0.0f;
        }
        // The previous word is lower-cased for the lookup, but next is used as given, so the
        // stored follower key must match its casing.
        HashMap followers = (HashMap) model.bigramCounts.get(previous.toLowerCase(Locale.ROOT));

        Integer boxed;
        int count;
        if (followers != null && (boxed = (Integer) followers.get(next)) != null) {
            count = boxed;
        } else {
            count = 0;
        }
        float grammarBoost = 0.0f;
        if (language.equals("en")) {
            List list = (List) ((Map) WordSuggester.nextWords).get(previous.toLowerCase(Locale.ROOT));
            if (list != null && list.contains(next.toLowerCase(Locale.ROOT))) {
                // A fixed 0.8 when the English table lists next after previous, whatever the
                // user's own counts are.
                grammarBoost = 0.8f;
            }
        }
        float countBoost = count > 0 ?
                0.7f * InputMath.log2(count + 1.0F) : 0.0f;
        // The total is capped at 2.5, so one strong pair cannot outweigh spelling cost without
        // limit.
        return Math.min(2.5f, grammarBoost + countBoost);
    }

    /**
     * Discards the learned trie and refills it from every word count of 2 or more that the
     * dictionary does not find, then rebuilds the searcher so lookups see the new trie.
     */
    public final synchronized void rebuildLearned() {
        learned = new ScoredTrie();

        for (Map.Entry entry : model.wordCounts.entrySet()) {
            String word = (String) entry.getKey();
            int frequency = ((Number) entry.getValue()).intValue();

            // The same threshold learnWord uses, so incremental learning and a full rebuild agree
            // on which words belong.
            boolean shouldLearn = frequency >= 2 && dictionary.find(word) < 0;

            if (shouldLearn) {
                learned.insert(word, learnWeight(frequency));
            }
        }
        learnedLookup = new TrieSearcher(learned, spellingCost);
    }

    /**
     * Adds 3.8 to half of InputMath.log2(freq) capped at 1.5, so the weight never exceeds 5.3.
     */
    public static float learnWeight(int freq) {
        return Math.min(1.5f, InputMath.log2(freq) * 0.5f) + 3.8f;
    }

    /**
     * Marks a word as one the user wants kept as typed.
     *
     * @param original the word to ignore (any case)
     */
    public final synchronized void ignoreWord(String original) {
        // Stored lower-case so the isKnown lookup is case-insensitive.
        ignoredWords.add(original.toLowerCase(Locale.ROOT));
        // Adding 2 takes the word straight to the learning threshold learnWord and rebuildLearned
        // use, so it survives the next rebuild.
        model.addWord(original, 2);
        // Words the dictionary already finds stay out of learned, matching the rule in
        // rebuildLearned.
        if (dictionary.find(original) < 0) {
            learned.insert(original, learnWeight(model.getWordCount(original)));
        }
    }
}
