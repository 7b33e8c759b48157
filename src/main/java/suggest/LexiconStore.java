package suggest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.obderia.ui.SettingFormatter;
import app.obderia.ui.SortComparator;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

/**
 * Runtime data model — in-memory lexicon, language model, and string
 * serialization format.
 */
public final class LexiconStore {
    /** Runtime word-frequency model keyed by exact word string. */
    public final HashMap<String, Integer> wordCounts = new HashMap<>();
    /** Runtime bigram model keyed by previous word then next word. */
    public final HashMap<String, HashMap<String, Integer>> bigramCounts = new HashMap<>();

    /**
     * Set by every recorded observation and cleared only by load and serialize, so it marks
     * changes not yet persisted.
     */
    public boolean dirty;

    /**
     * Records a word-pair occurrence in the runtime bigram model.
     *
     * @param prev previous word in the sequence
     * @param next next word in the sequence
     */
    public final void addBigram(String prev, String next) {
        // Pairs with an empty side are never recorded.
        if (prev.length() == 0 || next.length() == 0) {
            return;
        }

        // The previous word is lowercased with Locale.ROOT so the key does not vary with device
        // locale; the next word keeps its case.
        HashMap<String, Integer> inner = bigramCounts.computeIfAbsent(
                prev.toLowerCase(Locale.ROOT), ignored -> new HashMap<>());

        // A new pair starts at 1; each repeat adds 1.
        inner.put(next, inner.getOrDefault(next, 0) + 1);
        dirty = true;
    }

    /**
     * Records a unigram observation in the runtime model.
     *
     * @param word unigram to record
     */
    public final void addWord(String word, int count) {
        // Words longer than 40 characters are never stored.
        if (StringsKt.isBlank(word) || word.length() > 40) {
            return;
        }

        // The count is added to the stored count, e.g. adding 3 then 2 gives 5.
        wordCounts.put(word, wordCounts.getOrDefault(word, 0) + count);
        dirty = true;
    }

    /**
     * Unknown words report 0 rather than null.
     */
    public final int getWordCount(String word) {
        Integer count = wordCounts.get(word);

        return count != null ? count : 0;
    }

    /**
     * Loads the serialized model and rebuilds the runtime dictionaries.
     *
     * @param data serialized dictionary text in tab-separated format
     */
    public final void load(String data) {
        // Loading replaces the whole model rather than merging into it.
        wordCounts.clear();
        bigramCounts.clear();

        // CRLF, LF and CR line endings are all accepted.
        Sequence<String> lines = StringsKt.lineSequence(data);

        // Lines are "w<TAB>word<TAB>count" or "b<TAB>prev<TAB>next<TAB>count".
        Iterator<String> iterator = lines.iterator();
        while (iterator.hasNext()) {
            String part = iterator.next();
            List<String> fragments = StringsKt.split(part, new char[]{'\t'}, false, 0);

            // Lines with the wrong field count or an unknown tag are skipped.
            if (fragments.size() == 3 && fragments.get(0).equals("w")) {
                Number count = StringsKt.toIntOrNull(fragments.get(2));
                // A count that fails to parse drops just that line.
                if (count != null) {
                    // A repeated word line overwrites the earlier one, so the last occurrence
                    // wins.
                    wordCounts.put(fragments.get(1), count.intValue());
                }
            } else if (fragments.size() == 4 && fragments.get(0).equals("b")) {
                Number count = StringsKt.toIntOrNull(fragments.get(3));
                if (count != null) {
                    // The stored previous word is used as written, without lowercasing again.
                    bigramCounts
                            .computeIfAbsent(fragments.get(1), k -> new HashMap<>())
                            .put(fragments.get(2), count.intValue());
                }
            }
        }

        dirty = false;
    }

    /**
     * @return the serialized representation of the current model for persistence
     */
    public final String serialize() {
        // These are aliases, not copies, so trimming below changes the live model too.
        HashMap<String, Integer> resolvedWordCounts = wordCounts;
        HashMap<String, HashMap<String, Integer>> resolvedBigramCounts = bigramCounts;

        // Keep at most 20000 words, in the order given by the comparator.
        if (resolvedWordCounts.size() > 20000) {
            // Words past the 20000 limit are removed from memory, not only from the output.
            Iterable<Map.Entry<String, Integer>> trimmedEntries = CollectionsKt.take(
                    CollectionsKt.sortedWith(
                            resolvedWordCounts.entrySet(),
                            new SortComparator(5)
                    ),
                    20000
            );
            // Capacity is never below 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(trimmedEntries, 10));
            LinkedHashMap<String, Integer> trimmedMap = new LinkedHashMap<>(
                    capacity < 16 ? 16 : capacity
            );
            for (Map.Entry<String, Integer> entry : trimmedEntries) {
                trimmedMap.put(entry.getKey(), entry.getValue());
            }
            // Refilling the HashMap does not keep the comparator's order.
            resolvedWordCounts.clear();
            resolvedWordCounts.putAll(trimmedMap);
        }

        int totalBigrams = 0;
        for (HashMap<String, Integer> inner : resolvedBigramCounts.values()) {
            totalBigrams += inner.size();
        }

        // Above 60000 pairs, the first predicate prunes each inner map in place, then the second
        // prunes outer entries.
        if (totalBigrams > 60000) {
            for (HashMap<String, Integer> inner : resolvedBigramCounts.values()) {
                SettingFormatter thresholdPredicate = new SettingFormatter(13);
                inner.entrySet().removeIf(new PredicateAdapter(thresholdPredicate, 0));
            }

            // Runs after inner pruning so it sees the already pruned maps.
            SettingFormatter emptyPredicate = new SettingFormatter(14);
            resolvedBigramCounts.entrySet().removeIf(new PredicateAdapter(emptyPredicate, 1));
        }

        StringBuilder builder = new StringBuilder();

        // Writes the same tab-separated layout that load parses.
        for (Map.Entry<String, Integer> entry : resolvedWordCounts.entrySet()) {
            String word = entry.getKey();
            int frequency = entry.getValue();
            builder
                    .append("w\t")
                    .append(word)
                    .append('\t')
                    .append(frequency)
                    .append('\n');
        }

        for (Map.Entry<String, HashMap<String, Integer>> entry : resolvedBigramCounts.entrySet()) {
            String prev = entry.getKey();
            for (Map.Entry<String, Integer> next : entry.getValue().entrySet()) {
                String nextWord = next.getKey();
                int frequency = next.getValue();
                builder
                        .append("b\t")
                        .append(prev)
                        .append('\t')
                        .append(nextWord)
                        .append('\t')
                        .append(frequency)
                        .append('\n');
            }
        }

        dirty = false;
        return builder.toString();
    }
}
