package app.obderia.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import suggest.SuggestionResult;

public final class SuggestionUpdater implements java.lang.Runnable {
    public final InputController ctrl;
    public final int reqId;
    public final SuggestionResult result;

    public SuggestionUpdater(int i, InputController inputController, SuggestionResult suggestionResult) {
        this.reqId = i;
        this.ctrl = inputController;
        this.result = suggestionResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Results of an outdated request are dropped
        if (this.reqId == this.ctrl.requestId) {
            ArrayList<Suggestion> arrayList = new ArrayList<>();
            SuggestionResult suggestionResult = this.result;
            boolean hasCorrection = suggestionResult.hasCorrection;
            String typed = suggestionResult.typed;
            if (hasCorrection) {
                arrayList.add(new Suggestion(suggestionResult.correction, SuggestionKind.CORRECTION));
                arrayList.add(new Suggestion(typed, SuggestionKind.TYPED));
            } else {
                arrayList.add(new Suggestion(typed, suggestionResult.confident ? SuggestionKind.PRIMARY : SuggestionKind.TYPED));
            }
            Iterator it = ((List<String>) suggestionResult.alternatives).iterator();
            while (it.hasNext()) {
                arrayList.add(new Suggestion((String) it.next(), SuggestionKind.ALT));
            }
            ToolbarView toolbarView = this.ctrl.service.toolbar;
            if (toolbarView != null) {
                toolbarView.setItems(arrayList);
            }
        }
    }
}
