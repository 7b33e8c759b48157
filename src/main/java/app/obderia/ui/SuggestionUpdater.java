/*
 * Runs on the main thread with the result of a DelayedQuery and builds the toolbar strip from it,
 * but only if the request is still current. The typed word, and any correction of it, come first;
 * the alternatives follow as ALT items.
 */
package app.obderia.ui;

import java.util.ArrayList;
import java.util.Iterator;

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
            ArrayList<StripItem> arrayList = new ArrayList<>();
            SuggestionResult suggestionResult = this.result;
            // With a correction the strip starts with the corrected word followed by the typed
            // text; for example, typed "teh" corrected to "the" gives [the CORRECTION, teh TYPED,
            // alternatives…].
            boolean hasCorrection = suggestionResult.corrected;
            String typed = suggestionResult.typed;
            if (hasCorrection) {
                arrayList.add(new StripItem(suggestionResult.primary, SuggestionKind.CORRECTION));
                arrayList.add(new StripItem(typed, SuggestionKind.TYPED));
            } else {
                // Without a correction the typed text is the only lead item, marked PRIMARY when
                // typedIsValid is true and TYPED otherwise.
                arrayList.add(new StripItem(typed, suggestionResult.typedIsValid ? SuggestionKind.PRIMARY : SuggestionKind.TYPED));
            }
            Iterator it = suggestionResult.alternatives.iterator();
            while (it.hasNext()) {
                arrayList.add(new StripItem((String) it.next(), SuggestionKind.ALT));
            }
            // Without a toolbar view the strip is not updated.
            ToolbarView toolbarView = this.ctrl.service.toolbar;
            if (toolbarView != null) {
                toolbarView.setItems(arrayList);
            }
        }
    }
}
