/*
 * Pads a view by the current window insets so its content stays clear of the system bars. From API
 * 30 it uses the combined system bar and IME insets, and earlier versions use the system window
 * inset values.
 */
package app.obderia.ui;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/** Applies system-bar and IME insets as view padding. */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
  @Override
  public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
    if (Build.VERSION.SDK_INT >= 30) {
      Insets i = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
      v.setPadding(i.left, i.top, i.right, i.bottom);
    } else {
      v.setPadding(
          insets.getSystemWindowInsetLeft(),
          insets.getSystemWindowInsetTop(),
          insets.getSystemWindowInsetRight(),
          insets.getSystemWindowInsetBottom());
    }
    // The insets are returned unconsumed, so dispatch continues to child views.
    return insets;
  }
}
