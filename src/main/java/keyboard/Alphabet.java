/*
 * Holds one keyboard layout as a value: equality, hashing and the text form all use id,
 * displayName and rows together, so two layouts with the same rows but different ids are unequal.
 */
package keyboard;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// A keyboard layout: an id, the name shown for it (e.g. "QWERTY") and its rows.
public final class Alphabet {
    public final String id;
    public final String displayName;
    public final List rows;

    public Alphabet(String id, String displayName, List rows) {
        this.id = id;
        this.displayName = displayName;
        this.rows = rows;
    }

    /**
     * Intrinsics.areEqual is a null-tolerant equals, so rows are compared element by element
     * through the list's own equals.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Alphabet)) {
            return false;
        }
        Alphabet alphabet = (Alphabet)other;
        if (!Intrinsics.areEqual(this.id, alphabet.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, alphabet.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rows, alphabet.rows)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds id, displayName and rows with the usual factor 31, matching the fields equals
        // checks, so equal layouts hash alike.
        int hash = this.id.hashCode();
        hash = ((hash * 31) + this.displayName.hashCode()) * 31;
        return hash + this.rows.hashCode();
    }

    @Override
    public final String toString() {
        return "Alphabet(id=" + this.id + ", displayName=" + this.displayName + ", rows=" + this.rows + ")";
    }
}
