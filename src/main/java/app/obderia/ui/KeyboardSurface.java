package app.obderia.ui;

import keyboard.Key;
import keyboard.KeyType;

// Receives the key and gesture events the keyboard view produces.
public interface KeyboardSurface {
    void startSelection();
    void undoDelete();
    void pressKey(KeyType type);
    void setDeleteCount(int count);

    void deleteWord();
    void setFolded(boolean folded);
    /**
     * Changes in pixels to the height, the left and right edges and the bottom offset.
     */
    void setBounds(float dHeight, float dLeft, float dRight, float dBottom);
    boolean longPressKey(KeyType type);
    void moveCursor(int dx, int dy, boolean selecting);

    void typeLabel(String label, float x, float y, boolean resolved);
    void onGlide(float[] xs, float[] ys, int count);
    void pressKey(Key key);
    void finishGesture();
    void flush();
}
