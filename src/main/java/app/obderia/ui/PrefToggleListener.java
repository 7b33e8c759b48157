/*
 * Writes a switch's new checked state to the shared preferences under key each time it changes;
 * apply() updates memory at once and saves to disk in the background.
 */
package app.obderia.ui;

import android.widget.CompoundButton;

import app.obderia.SettingsActivity;

public final class PrefToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity settings;
    public final String key;

    public PrefToggleListener(SettingsActivity settings, String key) {
        this.settings = settings;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        Preferences preferences = this.settings.prefs;
        preferences.prefs.edit().putBoolean(this.key, value).apply();
    }
}
