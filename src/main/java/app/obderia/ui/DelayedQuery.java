/*
 * Computes suggestions for the word being typed and posts the SuggestionResult to the main
 * handler. There a SuggestionUpdater applies the result only if the request is still the latest
 * one.
 */
package app.obderia.ui;

import suggest.Aggressiveness;
import suggest.SuggestionResult;
import suggest.WordEntry;
import suggest.WordSuggester;

public final class DelayedQuery implements java.lang.Runnable {
    public final Aggressiveness aggressiveness;
    public final InputController ctrl;
    public final int reqId;
    public final WordEntry entry;
    public final WordSuggester suggester;
    public final int slots;
    public final String previousWord;

    public DelayedQuery(WordSuggester wordSuggester, WordEntry wordEntry, String previousWord, int slots, Aggressiveness aggressiveness, InputController inputController, int i2) {
        this.suggester = wordSuggester;
        this.entry = wordEntry;
        this.previousWord = previousWord;
        this.slots = slots;
        this.aggressiveness = aggressiveness;
        this.ctrl = inputController;
        this.reqId = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Asks for one more result than slots, so 3 slots request 4 suggestions.
        SuggestionResult result = this.suggester.getSuggestions(this.entry, this.previousWord, this.slots + 1, this.aggressiveness);
        InputController inputController = this.ctrl;
        // reqId travels with the result so that results from a request that has since been
        // replaced can be discarded.
        inputController.mainHandler.post(new SuggestionUpdater(this.reqId, inputController, result));
    }
}
