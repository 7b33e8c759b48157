/*
 * Bundles the choices that decide how a keyboard page is laid out into one value, compared and
 * hashed field by field so equal settings produce equal specs.
 */
package keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutSpec {
    public final Alphabet alphabet;

    public final Page page;

    public final KeyShape shape;

    public final boolean split;

//  Whether the center panel is drawn.
    public final boolean centerPanel;

//  The gap between the split halves.
    public final float splitGap;

//  Whether a mic key is shown.
    public final boolean micKey;

//  Whether a backspace key is shown.
    public final boolean backspaceKey;

    /**
     * Alphabet, page and shape are null-checked; the rest are primitives, so a spec always has
     * every field set.
     */
    public LayoutSpec(Alphabet alphabet, Page page, KeyShape shape,
                      boolean split, boolean centerPanel, float splitGap,
                      boolean micKey, boolean backspaceKey) {
        Intrinsics.checkNotNullParameter(alphabet, "alphabet");
        Intrinsics.checkNotNullParameter(page, "page");
        Intrinsics.checkNotNullParameter(shape, "shape");
        this.alphabet = alphabet;
        this.page = page;
        this.shape = shape;
        this.split = split;
        this.centerPanel = centerPanel;
        this.splitGap = splitGap;
        this.micKey = micKey;
        this.backspaceKey = backspaceKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LayoutSpec)) {
            return false;
        }
        LayoutSpec spec = (LayoutSpec)other;
        // Alphabet equality goes down to its id, name and rows, so two specs holding separately
        // built but identical layouts are equal.
        if (!Intrinsics.areEqual(this.alphabet, spec.alphabet)) {
            return false;
        }
        // Page and shape are enums, so identity comparison suffices.
        if (this.page != spec.page) {
            return false;
        }
        if (this.shape != spec.shape) {
            return false;
        }
        if (this.split != spec.split) {
            return false;
        }
        if (this.centerPanel != spec.centerPanel) {
            return false;
        }
        // Float.compare makes a NaN splitGap equal to itself and 0.0 unequal to -0.0, matching
        // Float.hashCode.
        if (Float.compare(this.splitGap, spec.splitGap) != 0) {
            return false;
        }
        if (this.micKey != spec.micKey) {
            return false;
        }
        return this.backspaceKey == spec.backspaceKey;
    }

    @Override
    public final int hashCode() {
        // Combines the eight fields in equals order with factor 31, which lets specs serve as keys
        // in hash-based maps.
        int hash = this.alphabet.hashCode();
        hash = (hash * 31) + this.page.hashCode();
        hash = (hash * 31) + this.shape.hashCode();
        hash = (hash * 31) + Boolean.hashCode(this.split);
        hash = (hash * 31) + Boolean.hashCode(this.centerPanel);
        hash = (hash * 31) + Float.hashCode(this.splitGap);
        hash = (hash * 31) + Boolean.hashCode(this.micKey);
        return (hash * 31) + Boolean.hashCode(this.backspaceKey);
    }

    @Override
    public final String toString() {
        // The alphabet prints through its own toString, so the output includes every row of the
        // layout.
        return "LayoutSpec(alphabet=" + this.alphabet + ", page=" + this.page + ", shape=" + this.shape + ", split=" + this.split + ", centerPanel=" + this.centerPanel + ", splitGap=" + this.splitGap + ", micKey=" + this.micKey + ", backspaceKey=" + this.backspaceKey + ")";
    }
}
