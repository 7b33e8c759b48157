/*
 * Refreshes a setup status badge. Each invoke asks source whether setup is done and restyles
 * statusView as a rounded pill: dim text on no fill when done, white text on an accent fill while
 * pending. It can run any number of times, since every call builds a new background.
 */
package app.obderia.ui;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import app.obderia.SettingsActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetupStatusRefresher implements Function0 {
    /**
     * Must return a Boolean; any other result fails the cast in invoke.
     */
    public final Function0 source;
    public final TextView statusView;
    public final SettingsActivity settings;

    public SetupStatusRefresher(Function0 source, TextView statusView, SettingsActivity settings) {
        this.source = source;
        this.statusView = statusView;
        this.settings = settings;
    }

    @Override
    public final Object invoke() {
        SettingsActivity settings = this.settings;
        // The source decides whether setup is done, and both the label and the colors follow from
        // it.
        boolean t = ((Boolean) this.source.invoke()).booleanValue();
        String text = t ? "Done" : "Set up";
        TextView view = this.statusView;
        view.setText(text);
        if (t) {
            view.setTextColor(settings.secondaryTextColor());
        } else {
            // -1 is opaque white (0xFFFFFFFF), set over the accent-colored background.
            view.setTextColor(-1);
        }
        GradientDrawable bg = new GradientDrawable();
        // Fill color 0 is fully transparent, so the done state has no background and only the
        // pending state gets the accent fill.
        int i2 = 0;
        if (!t) {
            i2 = settings.accentColor();
        }
        bg.setColor(i2);
        // 20 dp of rounding, turned into pixels through settings.dp.
        bg.setCornerRadius(settings.dp(20));
        view.setBackground(bg);
        return Unit.INSTANCE;
    }
}
