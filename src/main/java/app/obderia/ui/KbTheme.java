/*
 * Bundles the colors one keyboard theme draws with into an immutable value, with a dark flag that
 * also fixes the shadow color. equals and hashCode cover every field, so two themes built from the
 * same inputs compare equal and can serve as map keys or set members.
 */
package app.obderia.ui;

// A resolved keyboard color palette.
public final class KbTheme {
    /**
     * Each color is a packed ARGB int, the same form as the shadow constants set in the
     * constructor.
     */
    public final int background;
    public final int key;
    public final int keyFunction;
    public final int keySpace;
    public final int keyPressed;
    public final int text;
    public final int textDim;
    public final int accent;
    public final int strip;
    public final int popup;
    public final int divider;
    public final boolean dark;
    public final int shadow;

    public KbTheme(
            int background, int key, int keyFunction, int keySpace, int keyPressed,
            int text, int textDim, int accent, int strip, int popup, int divider,
            boolean dark) {
        this.background = background;
        this.key = key;
        this.keyFunction = keyFunction;
        this.keySpace = keySpace;
        this.keyPressed = keyPressed;
        this.text = text;
        this.textDim = textDim;
        this.accent = accent;
        this.strip = strip;
        this.popup = popup;
        this.divider = divider;
        this.dark = dark;
        // Shadow is derived, not passed: black at alpha 0x66 (102/255, about 40%) when dark and
        // 0x2E (46/255, about 18%) when light, so a dark palette gets the stronger shadow.
        this.shadow = dark ? 0x66000000 : 0x2E000000;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KbTheme)) {
            return false;
        }
        KbTheme other = (KbTheme) o;
        return background == other.background
                && key == other.key
                && keyFunction == other.keyFunction
                && keySpace == other.keySpace
                && keyPressed == other.keyPressed
                && text == other.text
                && textDim == other.textDim
                && accent == other.accent
                && strip == other.strip
                && popup == other.popup
                && divider == other.divider
                && dark == other.dark
                && shadow == other.shadow;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 31 and adds the next field. The fixed -1 term adds the same
        // amount for every theme, so it changes no collisions. Any field added to equals must also
        // be added here.
        int result = Integer.hashCode(background);
        result = result * 31 + Integer.hashCode(key);
        result = result * 31 + Integer.hashCode(keyFunction);
        result = result * 31 + Integer.hashCode(keySpace);
        result = result * 31 + Integer.hashCode(keyPressed);
        result = result * 31 + Integer.hashCode(text);
        result = result * 31 + Integer.hashCode(textDim);
        result = result * 31 + Integer.hashCode(accent);
        // onAccent is fixed at -1
        result = result * 31 + Integer.hashCode(-1);
        result = result * 31 + Integer.hashCode(strip);
        result = result * 31 + Integer.hashCode(popup);
        result = result * 31 + Integer.hashCode(divider);
        result = result * 31 + Boolean.hashCode(dark);
        return result * 31 + Integer.hashCode(shadow);
    }

    @Override
    public final String toString() {
        // Colors print as signed decimals, so an opaque color shows as negative; for example,
        // 0xFF000000 prints as -16777216.
        return "KbTheme(background=" + background + ", key=" + key + ", keyFunction=" + keyFunction
                + ", keySpace=" + keySpace + ", keyPressed=" + keyPressed + ", text=" + text
                + ", textDim=" + textDim + ", accent=" + accent + ", onAccent=-1, strip=" + strip
                + ", popup=" + popup + ", divider=" + divider + ", dark=" + dark + ", shadow=" + shadow + ")";
    }
}
