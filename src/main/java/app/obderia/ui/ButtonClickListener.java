/*
 * Adapts a stored Kotlin callback to a view click listener. Every kind value, including unknown
 * ones, runs the same callback once per click.
 */
package app.obderia.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** Click listener that invokes a stored callback. */
public final class ButtonClickListener implements View.OnClickListener {
  /**
   * This value only selects a branch in onClick, and ClipboardPanel passes 0.
   */
  public final int kind;

  /** Callback invoked for this button/listener instance. */
  public final Function0 callback;

  public ButtonClickListener(Function0 callback, int kind) {
    super();
    this.kind = kind;
    this.callback = callback;
  }

  @Override
  public final void onClick(View view) {
    Function0 function = this.callback;
    switch (kind) {
      case 0:
        function.invoke();
        break;
      case 1:
        function.invoke();
        break;
      case 2:
        function.invoke();
        break;
      default:
        function.invoke();
    }
  }
}
