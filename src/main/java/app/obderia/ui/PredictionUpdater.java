/*
 * Runs on the main thread, after SuggestionCollector has predicted next words. If the request is
 * still current, it wraps each word as a PREDICTION strip item and puts the list on the toolbar
 * after the items passed in.
 */
package app.obderia.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.collections.CollectionSizes;
import kotlin.collections.CollectionsKt;

public final class PredictionUpdater implements java.lang.Runnable {
    public final InputController ctrl;
    public final ArrayList<StripItem> prevItems;
    public final List<String> words;
    public final int reqId;

    public PredictionUpdater(int i, InputController inputController, ArrayList<StripItem> arrayList, List<String> list) {
        this.reqId = i;
        this.ctrl = inputController;
        this.prevItems = arrayList;
        this.words = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Results of an outdated request are dropped
        if (this.reqId == this.ctrl.requestId) {
            List<String> list = this.words;
            ArrayList<StripItem> arrayList = new ArrayList<>(CollectionSizes.estimateSize(list));
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                arrayList.add(new StripItem(it.next(), SuggestionKind.PREDICTION));
            }
            // The preserved items keep their place at the front, and the predictions follow them
            // in the collector's order.
            List combined = CollectionsKt.plus(this.prevItems, arrayList);
            ToolbarView toolbarView = this.ctrl.service.toolbar;
            // Without a toolbar view the predictions are simply dropped.
            if (toolbarView != null) {
                toolbarView.setItems(combined);
            }
        }
    }
}
