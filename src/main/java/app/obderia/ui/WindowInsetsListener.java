/*
 * Stores the bottom system inset reported for the view as the service's basePadding and asks the
 * service to reapply its bottom padding. This keeps the keyboard above the navigation bar.
 */
package app.obderia.ui;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import app.obderia.ObdeRiaService;

public final class WindowInsetsListener implements android.view.View.OnApplyWindowInsetsListener {
    public final ObdeRiaService service;

    public WindowInsetsListener(ObdeRiaService obdeRiaService) {
        this.service = obdeRiaService;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int sdk = Build.VERSION.SDK_INT;
        // From API 30 only the navigation bar inset is read; older versions fall back to the
        // deprecated system window bottom inset.
        int bottomInset = sdk >= 30 ? insets.getInsets(WindowInsets.Type.navigationBars()).bottom : insets.getSystemWindowInsetBottom();
        ObdeRiaService obdeRiaService = this.service;
        obdeRiaService.basePadding = bottomInset;
        obdeRiaService.applyBottomPadding();
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
