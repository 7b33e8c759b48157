/*
 * Handles a long press on a clipboard row by toggling its pin state. It then re-sorts the history,
 * saves it and redraws the panel, so the change is stored and visible.
 */
package app.obderia.ui;

import android.view.View;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Iterator;

/** Clipboard panel pin toggle adapter. */
public final class ClipItemLongClickListener implements View.OnLongClickListener {
  public final ClipboardPanel panel;
  public final ClipEntry item;

  public ClipItemLongClickListener(ClipboardPanel clipboardPanel, ClipEntry clipEntry) {
    super();
    this.panel = clipboardPanel;
    this.item = clipEntry;
  }

  @Override
  public final boolean onLongClick(final View it) {
    final ClipboardPanel clipboardPanel = this.panel;
    final ClipHistory history = clipboardPanel.history;
    final String str = this.item.text;
    // Flip the pin on every entry with this text, then re-sort the history.
    final Iterable<ClipEntry> iterable = history.items;
    final ArrayList<ClipEntry> updated =
        new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
    final Iterator<ClipEntry> iterator = iterable.iterator();
    while (iterator.hasNext()) {
      final ClipEntry e = iterator.next();
      ClipEntry item;
      // Entries are matched by text, so duplicates with equal text all flip, each from its own
      // current state.
      if (e.text.equals(str)) {
        final boolean pinned = !e.pinned;
        final String text = e.text;
        // A new ClipEntry with the same time replaces the old one instead of changing it in place.
        item = new ClipEntry(text, e.time, pinned);
      } else {
        item = e;
      }
      updated.add(item);
    }
    final SortComparator selector = new SortComparator(1);
    // The ordering comes from TieBreakComparator wrapping SortComparator(1). The list must be
    // assigned before save serializes items.
    history.items = CollectionsKt.sortedWith(updated, new TieBreakComparator(1, selector));
    history.save();
    clipboardPanel.rebuild();
    // Returning true consumes the long press, so the tap listener does not also paste.
    return true;
  }
}
