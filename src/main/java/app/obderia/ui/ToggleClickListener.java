/*
 * Dispatches a click by kind. Kind 0 treats the stored view as a WordPanel and runs its
 * onBackspace callback, and any other value toggles the stored view as a Switch.
 */
package app.obderia.ui;

import android.view.View;
import android.widget.Switch;

/** Generic view-click adapter for panels that need a stored UI handle. */
public final class ToggleClickListener implements View.OnClickListener {
  public final int kind;
  public final View view;

  public ToggleClickListener(View view, int i) {
    this.kind = i;
    this.view = view;
  }

  @Override
  public final void onClick(View view) {
    View view2 = this.view;
    switch (kind) {
      case 0:
        ((WordPanel) view2).onBackspace.invoke();
        break;
      default:
        ((Switch) view2).toggle();
        break;
    }
  }
}
