/*
 * Holds one placed key as a value: equals, hashCode and toString cover every field, so two keys
 * with the same label at different positions are different keys. KeyIndex reads the centre and
 * width to measure touch distance and groups single-character CHAR keys by letter.
 */
package keyboard;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// A key: what it does, what it shows, and its centre-based grid geometry.
public final class Key {
    public final KeyType type;

//  The text shown on the key.
    public final String label;

    // Centre position, in grid units
    public final float cx;

    /**
     * Vertical centre in the same grid units as cx; KeyIndex scales vertical differences by 0.866
     * before measuring.
     */
    public final float cy;

    /**
     * For RECT layouts, KeyIndex.distanceToKey treats the part of the width beyond 1 as a band
     * with zero horizontal distance.
     */
    public final float width;

    public final float height;

    /**
     * Not consulted by KeyIndex.distanceToKey, which uses the index's own shape field.
     */
    public final KeyShape shape;

//  Secondary label. Null when there isn't one.
    public final String secondary;

//  Alternate labels for this key.
    public final List alternates;

    public final Cluster cluster;

    public final int half;

    /**
     * Only secondary may be null; the other reference parameters are checked and throw on null,
     * and alternates must be a list even when empty.
     */
    public Key(KeyType type, String label, float cx, float cy, float width, float height, KeyShape shape, String secondary, List alternates, Cluster cluster, int half) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(shape, "shape");
        Intrinsics.checkNotNullParameter(alternates, "alternates");
        Intrinsics.checkNotNullParameter(cluster, "cluster");
        this.type = type;
        this.label = label;
        this.cx = cx;
        this.cy = cy;
        this.width = width;
        this.height = height;
        this.shape = shape;
        this.secondary = secondary;
        this.alternates = alternates;
        this.cluster = cluster;
        this.half = half;
    }

    // Whether this is a character key whose label is a single letter
    public final boolean isLetterKey() {
        // Needs all three: type CHAR, exactly one char, and that char a letter. "a" gives true;
        // "1", "ab" or a SPACE key labelled "a" give false.
        boolean result = false;
        if (type == KeyType.CHAR && label.length() == 1) {
            char first = label.charAt(0);
            if (Character.isLetter(first)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Key)) {
            return false;
        }
        Key key = (Key)other;
        if (this.type != key.type) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, key.label)) {
            return false;
        }
        // Float.compare is used for the coordinates, so NaN equals NaN while 0.0 and -0.0 differ,
        // consistent with Float.hashCode below.
        if (Float.compare(this.cx, key.cx) != 0) {
            return false;
        }
        if (Float.compare(this.cy, key.cy) != 0) {
            return false;
        }
        if (Float.compare(this.width, key.width) != 0) {
            return false;
        }
        if (Float.compare(this.height, key.height) != 0) {
            return false;
        }
        if (this.shape != key.shape) {
            return false;
        }
        if (!Intrinsics.areEqual(this.secondary, key.secondary)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.alternates, key.alternates)) {
            return false;
        }
        if (this.cluster != key.cluster) {
            return false;
        }
        return this.half == key.half;
    }

    @Override
    public final int hashCode() {
        // Same fields in the same order as equals, so equal keys always hash alike.
        int hash = this.type.hashCode();
        hash = (hash * 31) + this.label.hashCode();
        hash = (hash * 31) + Float.hashCode(this.cx);
        hash = (hash * 31) + Float.hashCode(this.cy);
        hash = (hash * 31) + Float.hashCode(this.width);
        hash = (hash * 31) + Float.hashCode(this.height);
        hash = (hash * 31) + this.shape.hashCode();
        hash = (hash * 31) + (this.secondary == null ? 0 : this.secondary.hashCode());
        hash = (hash * 31) + this.alternates.hashCode();
        hash = (hash * 31) + this.cluster.hashCode();
        return (hash * 31) + Integer.hashCode(this.half);
    }

    @Override
    public final String toString() {
        return "Key(type=" + this.type + ", label=" + this.label + ", cx=" + this.cx + ", cy=" + this.cy + ", w=" + this.width + ", h=" + this.height + ", shape=" + this.shape + ", secondary=" + this.secondary + ", alternates=" + this.alternates + ", cluster=" + this.cluster + ", half=" + this.half + ")";
    }
}
