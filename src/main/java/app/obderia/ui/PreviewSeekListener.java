/*
 * Links a settings SeekBar to a label and a preference. Every progress change is shown through
 * formatter, and only changes made by the user are stored as an int under prefKey. Touch start and
 * stop need no handling.
 */
package app.obderia.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import app.obderia.SettingsActivity;
import kotlin.jvm.functions.Function1;

/** Settings preview seeker adapter. */
public final class PreviewSeekListener implements SeekBar.OnSeekBarChangeListener {
  public final TextView label;
  public final Function1 formatter;
  public final SettingsActivity settings;
  public final String prefKey;

  public PreviewSeekListener(
      final TextView textView, final Function1 function, SettingsActivity settingsActivity,
      String key) {
    super();
    this.label = textView;
    this.formatter = function;
    this.settings = settingsActivity;
    this.prefKey = key;
  }

  @Override
  public void onProgressChanged(
      final SeekBar seekBar, final int progress, final boolean fromUser) {
    Integer value = progress;
    // The formatter receives progress boxed as an Integer. Its result must be a CharSequence, or
    // this cast throws.
    label.setText((CharSequence) formatter.invoke(value));
    // Only changes made by the user are persisted.
    if (fromUser) {
      Preferences prefs = settings.prefs;
      prefs.prefs.edit().putInt(prefKey, progress).apply();
    }
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {
  }
}
