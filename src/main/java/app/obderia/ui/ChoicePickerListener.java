/*
 * Handles a tap on a settings row by opening a single-choice dialog. Each entry of items is a
 * kotlin Pair: its first part is the stored preference code and its second part is the row label.
 * onClick scans items for the code that SettingsActivity.getPref returns for key and value, then
 * builds the label array in the same order. The picked row goes to a ChoiceListener built from the
 * same items, key, value and valueView, so nothing is written until that listener runs.
 */
package app.obderia.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.obderia.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Opens a single-choice dialog over items, with the stored preference value preselected.
 */
public final class ChoicePickerListener implements View.OnClickListener {
    /**
     * Raw list whose elements must all be Pairs. A second part that is not a String fails the cast
     * when the labels are built.
     */
    public final List items;
    public final SettingsActivity settings;
    public final String title;
    public final String key;
    public final String value;
    public final TextView valueView;

    public ChoicePickerListener(List items, SettingsActivity settings, String title, String key, String value, TextView valueView) {
        this.items = items;
        this.settings = settings;
        this.title = title;
        this.key = key;
        this.value = value;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View v) {
        List items = this.items;
        SettingsActivity settings = this.settings;
        String key = this.key;
        String value = this.value;
        // idx stays -1 when nothing matches the stored value, and the dialog then shows no checked
        // row.
        int idx = -1;
        Iterator it = items.iterator();
        int i = 0;
        while (true) {
            if (it.hasNext()) {
                // The preference is read again on every step. The loop stops at the first match,
                // so a duplicate code selects the earliest item.
                if (Intrinsics.areEqual(((Pair) it.next()).getFirst(), SettingsActivity.getPref(settings, key, value))) {
                    idx = i;
                    break;
                }
                i++;
                continue;
            }
            break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(settings).setTitle(this.title);
        List items2 = this.items;
        // Labels keep the order of items, so the dialog row index equals the list index
        // ChoiceListener reads.
        ArrayList<String> labels = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(items2, 10));
        Iterator it2 = items2.iterator();
        while (it2.hasNext()) {
            labels.add((String) ((Pair) it2.next()).getSecond());
        }
        // Cancel only dismisses the dialog and writes nothing.
        builder.setSingleChoiceItems(labels.toArray(new String[0]), idx, new ChoiceListener(this.valueView, settings, key, value, items)).setNegativeButton("Cancel", null).show();
    }
}
