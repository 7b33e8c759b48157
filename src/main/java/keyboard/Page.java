package keyboard;

// Which page of the layout is showing
public enum Page {
    /**
     * LayoutSpec compares Page by identity. Each constant is a distinct page.
     */
    LETTERS, SYMBOLS, SYMBOLS_ALT
}
