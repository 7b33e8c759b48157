package app.obderia.ui;

import suggest.Aggressiveness;
import suggest.SuggestionResult;
import suggest.WordEntry;
import suggest.WordSuggester;

public final class DelayedQuery implements java.lang.Runnable {
    public final Aggressiveness contextWord;
    public final InputController ctrl;
    public final int reqId;
    public final WordEntry entry;
    public final WordSuggester suggester;
    public final int wsId;
    public final String text;

    public DelayedQuery(WordSuggester wordSuggester, WordEntry wordEntry, String str, int i, Aggressiveness aggressiveness, InputController inputController, int i2) {
        this.suggester = wordSuggester;
        this.entry = wordEntry;
        this.text = str;
        this.wsId = i;
        this.contextWord = aggressiveness;
        this.ctrl = inputController;
        this.reqId = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SuggestionResult result = this.suggester.getSuggestions(this.entry, this.text, this.wsId + 1, this.contextWord);
        InputController inputController = this.ctrl;
        inputController.mainHandler.post(new SuggestionUpdater(this.reqId, inputController, result));
    }
}
