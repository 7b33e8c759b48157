/*
 * Handles a tap on a clipboard row by passing that entry's text to the panel's onPaste callback.
 * The history and the panel are left unchanged.
 */
package app.obderia.ui;

import android.view.View;

/** Clipboard panel item tap adapter. */
public final class ClipItemClickListener implements View.OnClickListener {
  public final ClipboardPanel panel;
  public final ClipEntry item;

  public ClipItemClickListener(ClipboardPanel clipboardPanel, ClipEntry clipEntry) {
    super();
    this.panel = clipboardPanel;
    this.item = clipEntry;
  }

  @Override
  public final void onClick(final View it) {
    this.panel.onPaste.invoke(this.item.text);
  }
}
