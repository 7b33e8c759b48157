/*
 * Indexes a page's laid-out keys for lookup by typed character and measures how far a point or
 * another key is from a key. The constructor keeps CHAR keys with a one-character label and
 * buckets them by lowercased character in first-seen order; firstKeyFor and keysFor read those
 * buckets with the same lowercasing.
 */
package keyboard;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

// The keys of a laid-out page, with single-character keys indexed by character.
public final class KeyIndex {
    public final ArrayList keys;

    public final float columns;

    public final int rows;

//  Key shape; decides how distanceToKey measures
    public final KeyShape shape;

    public final boolean split;

//  Single-character CHAR keys, grouped by their lowercased character
    public final LinkedHashMap keysByChar;

    public KeyIndex(ArrayList keys, float columns, int rows, KeyShape shape, boolean split, Page page) {
        Intrinsics.checkNotNullParameter(page, "page");
        this.keys = keys;
        this.columns = columns;
        this.rows = rows;
        this.shape = shape;
        this.split = split;
        // First pass filters; SPACE, BACKSPACE and multi-character labels never enter the map.
        ArrayList charKeys = new ArrayList();
        Iterator keyIterator = ((Iterable) this.keys).iterator();

        Object candidate;
        while (keyIterator.hasNext()) {
            candidate = keyIterator.next();
            Key key = (Key)candidate;
            if (key.type == KeyType.CHAR && key.label.length() == 1) {
                charKeys.add(candidate);
            }
        }

        Iterable charKeysIterable = (Iterable)charKeys;
        LinkedHashMap byChar = new LinkedHashMap();
        Iterator charKeyIterator = charKeysIterable.iterator();

        while (charKeyIterator.hasNext()) {
            Object element = charKeyIterator.next();
            Key key = (Key)element;
            char first = key.label.charAt(0);
            // Lowercasing lets "A" and "a" share a bucket; keys keep their original order inside
            // it.
            Character lower = (Character)Character.toLowerCase(first);
            Object bucket = byChar.get(lower);
            Object target;
            // A bucket is created only when a key is about to be added to it, so every bucket
            // holds at least one key.
            if (bucket == null) {
                Object newBucket = new ArrayList();
                byChar.put(lower, newBucket);
                target = newBucket;
            } else {
                target = bucket;
            }

            ((List)target).add(element);
        }

        this.keysByChar = byChar;
    }

    /**
     * Centre-to-centre distance with vertical steps scaled by 0.866: keys at (0,0) and (1,1) give
     * sqrt(1 + 0.75), about 1.32.
     */
    public static float distance(Key a, Key b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        float dx = a.cx - b.cx;
        float dy = (a.cy - b.cy) * 0.866F; // Squash into a roughly equilateral grid.
        return (float)Math.sqrt((double)(dy * dy + dx * dx));
    }

    public final float distanceToKey(float x, float y, Key k) {
        Intrinsics.checkNotNullParameter(k, "k");
        float wx;
        if (this.shape == KeyShape.RECT) {
            // Flat band half-width: a key 2 wide gives 0.5, so a touch 0.4 from its centre counts
            // as 0 and one 0.8 away as 0.3; keys 1 wide or less get 0.
            float halfW = RangesKt.coerceAtLeast(k.width - 1.0F, 0.0F) / 2.0F;
            wx = RangesKt.coerceAtLeast(Math.abs(x - k.cx) - halfW, 0.0F);
        } else {
            // Hex keys use the plain horizontal offset; its sign vanishes when squared.
            wx = x - k.cx;
        }
        float dy = (y - k.cy) * 0.866F; // Squash into a roughly equilateral grid.
        return (float) Math.sqrt((double)(wx * wx + dy * dy));
    }

    // first key for a char, or null if there is none
    public final Key firstKeyFor(char ch) {
        List candidates = (List)this.keysByChar.get((Character)Character.toLowerCase(ch));
        Key first;
        // Characters with no key return null; a present bucket yields its first key in page order.
        if (candidates == null) {
            first = null;
        } else {
            if (candidates.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            first = (Key)candidates.get(0);
        }

        return first;
    }

    // all keys for a char, empty if there are none
    public final List keysFor(char ch) {
        List found = (List)this.keysByChar.get((Character)Character.toLowerCase(ch));
        // Missing characters map to the shared empty list rather than null, so callers can iterate
        // without a check.
        if (found == null) {
            found = (List)EmptyList.INSTANCE;
        }

        return found;
    }
}
