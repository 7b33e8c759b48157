/*
 * An immutable value object: every setting is a final field set once in the constructor. equals,
 * hashCode and toString all cover the same eighteen fields. A new field therefore has to be added
 * to the constructors and to all three methods, or equal configs could hash differently or print
 * incompletely.
 */
package app.obderia.ui;

import java.util.Objects;

/** Settings that shape how the keyboard view looks and reacts to gestures. */
public final class ViewConfig {

    public final int heightPx;
    public final float keyGapPx;
    public final float labelScale;
    public final boolean showSecondary;
    public final String oneHanded;
    public final boolean swipeUpCaps;
    public final boolean swipeDownSymbol;
    public final boolean swipeLeftDelete;
    public final boolean swipeLeftChars;
    public final boolean swipeRightRestore;
    public final boolean spaceCursor;
    public final boolean spaceSelect;
    public final boolean glide;
    public final int longPressMs;
    public final boolean keyPopup;
    public final float deleteScale;
    public final float insetLeft;
    public final float insetRight;

    /**
     * The short form is for callers that don't set the remaining five settings. It fills
     * swipeLeftChars with true, glide with false, deleteScale with 1.0 and both insets with 0.
     */
    public ViewConfig(
            int heightPx, float keyGapPx, float labelScale, boolean showSecondary, String oneHanded,
            boolean swipeUpCaps, boolean swipeDownSymbol, boolean swipeLeftDelete,
            boolean swipeRightRestore, boolean spaceCursor, boolean spaceSelect, int longPressMs,
            boolean keyPopup) {
        // The literal true goes between swipeLeftDelete and swipeRightRestore, and false goes
        // after spaceSelect. The booleans are positional, so shifting one argument silently
        // changes a different setting.
        this(heightPx, keyGapPx, labelScale, showSecondary, oneHanded, swipeUpCaps, swipeDownSymbol,
                swipeLeftDelete, true, swipeRightRestore, spaceCursor, spaceSelect, false,
                longPressMs, keyPopup, 1.0f, 0.0f, 0.0f);
    }

    /**
     * The full form stores every argument exactly as given, with no range checks or defaults.
     */
    public ViewConfig(
            int heightPx, float keyGapPx, float labelScale, boolean showSecondary, String oneHanded,
            boolean swipeUpCaps, boolean swipeDownSymbol, boolean swipeLeftDelete,
            boolean swipeLeftChars, boolean swipeRightRestore, boolean spaceCursor,
            boolean spaceSelect, boolean glide, int longPressMs, boolean keyPopup,
            float deleteScale, float insetLeft, float insetRight) {
        this.heightPx = heightPx;
        this.keyGapPx = keyGapPx;
        this.labelScale = labelScale;
        this.showSecondary = showSecondary;
        this.oneHanded = oneHanded;
        this.swipeUpCaps = swipeUpCaps;
        this.swipeDownSymbol = swipeDownSymbol;
        this.swipeLeftDelete = swipeLeftDelete;
        this.swipeLeftChars = swipeLeftChars;
        this.swipeRightRestore = swipeRightRestore;
        this.spaceCursor = spaceCursor;
        this.spaceSelect = spaceSelect;
        this.glide = glide;
        this.longPressMs = longPressMs;
        this.keyPopup = keyPopup;
        this.deleteScale = deleteScale;
        this.insetLeft = insetLeft;
        this.insetRight = insetRight;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ViewConfig)) {
            return false;
        }
        ViewConfig that = (ViewConfig) other;
        // Floats are compared with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f,
        // which matches Float.hashCode. oneHanded is compared with Objects.equals, so two nulls
        // count as equal.
        return heightPx == that.heightPx
                && Float.compare(keyGapPx, that.keyGapPx) == 0
                && Float.compare(labelScale, that.labelScale) == 0
                && showSecondary == that.showSecondary
                && Objects.equals(oneHanded, that.oneHanded)
                && swipeUpCaps == that.swipeUpCaps
                && swipeDownSymbol == that.swipeDownSymbol
                && swipeLeftDelete == that.swipeLeftDelete
                && swipeLeftChars == that.swipeLeftChars
                && swipeRightRestore == that.swipeRightRestore
                && spaceCursor == that.spaceCursor
                && spaceSelect == that.spaceSelect
                && glide == that.glide
                && longPressMs == that.longPressMs
                && keyPopup == that.keyPopup
                && Float.compare(deleteScale, that.deleteScale) == 0
                && Float.compare(insetLeft, that.insetLeft) == 0
                && Float.compare(insetRight, that.insetRight) == 0;
    }

    @Override
    public int hashCode() {
        // Folds each field with the usual 31 multiplier in the same order as equals. Example:
        // heightPx 10 and keyGapPx 0.0f give 10*31 + 0 = 310 after the second step.
        int result = Integer.hashCode(heightPx);
        result = result * 31 + Float.hashCode(keyGapPx);
        result = result * 31 + Float.hashCode(labelScale);
        result = result * 31 + Boolean.hashCode(showSecondary);
        result = result * 31 + oneHanded.hashCode();
        result = result * 31 + Boolean.hashCode(swipeUpCaps);
        result = result * 31 + Boolean.hashCode(swipeDownSymbol);
        result = result * 31 + Boolean.hashCode(swipeLeftDelete);
        result = result * 31 + Boolean.hashCode(swipeLeftChars);
        result = result * 31 + Boolean.hashCode(swipeRightRestore);
        result = result * 31 + Boolean.hashCode(spaceCursor);
        result = result * 31 + Boolean.hashCode(spaceSelect);
        result = result * 31 + Boolean.hashCode(glide);
        result = result * 31 + Integer.hashCode(longPressMs);
        result = result * 31 + Boolean.hashCode(keyPopup);
        result = result * 31 + Float.hashCode(deleteScale);
        result = result * 31 + Float.hashCode(insetLeft);
        result = result * 31 + Float.hashCode(insetRight);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field by name, in declaration order.
        return "ViewConfig(heightPx=" + heightPx + ", keyGapPx=" + keyGapPx + ", labelScale=" + labelScale
                + ", showSecondary=" + showSecondary + ", oneHanded=" + oneHanded + ", swipeUpCaps=" + swipeUpCaps
                + ", swipeDownSymbol=" + swipeDownSymbol + ", swipeLeftDelete=" + swipeLeftDelete
                + ", swipeLeftChars=" + swipeLeftChars + ", swipeRightRestore=" + swipeRightRestore
                + ", spaceCursor=" + spaceCursor + ", spaceSelect=" + spaceSelect + ", glide=" + glide
                + ", longPressMs=" + longPressMs + ", keyPopup=" + keyPopup + ", deleteScale=" + deleteScale
                + ", insetLeft=" + insetLeft + ", insetRight=" + insetRight + ")";
    }
}
