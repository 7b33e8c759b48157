package app.obderia.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Clipboard panel clear/back action adapter. */
public final class ClipActionListener implements Function0<Object> {
  public final int kind;
  public final ClipboardPanel panel;

  public ClipActionListener(ClipboardPanel panel, int i) {
    this.kind = i;
    this.panel = panel;
  }

  @Override
  public final Object invoke() {
    // Kind 0 is the "ABC" button and runs the close callback. Any other kind clears unpinned
    // entries, and rebuild() redraws since clearing only changes data.
    switch (kind) {
      case 0:
        {
          this.panel.onClose.invoke();
          break;
        }
      default:
        {
          ClipboardPanel clipboardPanel = this.panel;
          clipboardPanel.history.clearUnpinned();
          clipboardPanel.rebuild();
          break;
        }
    }
    return Unit.INSTANCE;
  }
}
