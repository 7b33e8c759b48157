package app.obderia.ui;

import keyboard.Key;
import keyboard.KeyType;

// Receives the key and gesture events the keyboard view produces.
public interface KeyboardSurface {
    void startGesture();
    void undoDelete();
    void pressKey(KeyType type);
    void setAlpha(int a);

    void deleteWord();
    void setFolded(boolean folded);
    /**
     * Bounds are given as four edges, not as an origin plus a size.
     */
    void setBounds(float left, float top, float right, float bottom);
    boolean longPressKey(KeyType type);
    void setCursor(int position, int length, boolean selecting);

    void drawLabel(String label, float fallbackWidth, float strokeWidth, boolean pressed);
    void onGlide(float[] xs, float[] ys, int count);
    void highlightKey(Key key);
    void finishGesture();
    void flush();
}
