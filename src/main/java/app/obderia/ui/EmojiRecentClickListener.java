/*
 * Handles a tap on a WordPanel grid cell. The cell's String from gridAdapter goes to the panel's
 * onCommit callback and is then written to the panel's preferences.
 */
package app.obderia.ui;

import android.view.View;
import android.widget.AdapterView;

/** Word panel grid tap adapter: commits the tapped item and keeps it as the saved item. */
public final class EmojiRecentClickListener implements AdapterView.OnItemClickListener {
  public final WordPanel panel;

  public EmojiRecentClickListener(WordPanel wordPanel) {
    super();
    this.panel = wordPanel;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter's items must be Strings. position comes from the same grid, so it indexes this
    // adapter.
    final String item = (String) this.panel.gridAdapter.getItem(position);
    this.panel.onCommit.invoke(item);
    // Stored under the same key loadSavedWords reads, which splits on no delimiter, so the saved
    // list holds the last tapped item.
    this.panel.prefs.prefs.edit().putString("", item).apply();
  }
}
