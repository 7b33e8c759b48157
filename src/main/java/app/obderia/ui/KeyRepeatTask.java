package app.obderia.ui;

import keyboard.KeyType;

// Runnable that repeats a held backspace or delete action at a shortening interval; the integer
// records which of the two it represents.
public final class KeyRepeatTask implements Runnable {
    public final PointerState ps;
    public final KeyboardView view;
    public final int kind;   // 0 = REPEAT, otherwise DELETE

    public KeyRepeatTask(PointerState ps, KeyboardView view, int kind) {
        this.ps = ps;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // Each run checks the mode first. Leaving REPEAT or DELETE ends the chain without
            // removing the posted callback.
            case 0: if (ps.mode != TouchMode.REPEAT) return;
                view.listener.pressKey(KeyType.BACKSPACE);
                ps.repeatCount++;
                // After the 15th repeat the delay drops from 55 ms to 30 ms, so from the 16th
                // press on it fires every 30 ms.
                view.postDelayed(this, ps.repeatCount > 15 ? 30 : 55); break;
            default:  if (ps.mode != TouchMode.DELETE) return;
                // This branch presses no key. It only counts, and the view acts on deleteCount.
                ps.deleteCount++;
                view.updateDeleteCount(ps);
                // The interval steps down once the hold has lasted a while.
                view.postDelayed(this, ps.deleteCount > 8 ? 50 : 110);
                break;
        }
    }
}
