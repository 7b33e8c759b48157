/*
 * Saves the option picked in a single-choice dialog: the clicked index selects a Pair from items,
 * its first element is written as a string under key, and then the summary view is bound again and
 * the dialog closed.
 */
package app.obderia.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import app.obderia.SettingsActivity;

import java.util.List;
import kotlin.Pair;

public final class ChoiceListener implements DialogInterface.OnClickListener {
    public final SettingsActivity settings;
    public final String key;
    public final List items;
    public final TextView valueView;
    public final String value;

    public ChoiceListener(TextView valueView, SettingsActivity settings, String key, String value, List items) {
        this.settings = settings;
        this.key = key;
        this.items = items;
        this.valueView = valueView;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsActivity settings = this.settings;
        Preferences preferences = settings.prefs;
        // The item at index which must be a Pair whose first element is a String. apply() updates
        // the in-memory preferences at once, so the rebind below sees the new value.
        preferences.prefs.edit().putString(this.key, (String) ((Pair) this.items.get(which)).getFirst()).apply();
        SettingsActivity.bindChoiceSummary(this.valueView, settings, this.key, this.value, this.items);
        dialog.dismiss();
    }
}
