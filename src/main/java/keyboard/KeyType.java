package keyboard;

// What a key does
public enum KeyType {
    /**
     * KeyIndex indexes only CHAR keys with one-character labels.
     */
    CHAR, SPACE, BACKSPACE, ENTER, SHIFT, SYMBOLS, SYMBOLS_ALT, LETTERS, EMOJI, MIC, CLIPBOARD
}
