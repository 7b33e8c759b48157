/*
 * Each draw reads the panel's theme color and density, so a theme change shows on the next redraw.
 * The icon is sized 26 density units and placed about the view's center.
 */
package app.obderia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Draws the backspace icon centered in the view, in the panel's text color. */
public final class IndicatorView extends View {

    public final WordPanel panel;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(WordPanel panel, Context context) {
        super(context);
        this.panel = panel;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(panel.theme.text);
        IconDrawer.drawBackspace(canvas, getWidth() / 2.0f, getHeight() / 2.0f,
                26 * panel.density, paint);
    }
}
