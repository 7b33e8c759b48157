/*
 * Draws keyboard icons as strokes centred on (cx, cy), with every dimension scaled from size. Each
 * method first sets the paint's stroke style. The static Path and RectF are reused by every call
 * instead of being allocated per draw, and each method resets or sets them before use. Methods
 * that switch to a fill style set the paint back to STROKE before returning.
 */
package app.obderia.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public abstract class IconDrawer {
    public static final Path path = new Path();
    public static final RectF rect = new RectF();

    /**
     * Draws the outline of a key with an arrow tip pointing left, 1.1 × size wide and 0.72 × size
     * tall, with an X in its right part. For size 100 the tip is at cx − 55, the slanted edges
     * meet the top and bottom at cx − 24.75, and the X is centred at cx + 15.4 with half-extent
     * 16.2.
     */
    public static void drawBackspace(Canvas canvas, float cx, float cy, float size, Paint paint) {
        applyStrokeStyle(paint, size);
        float halfWidth = 0.55f * size;
        float halfHeight = 0.36f * size;
        Path shape = path;
        shape.reset();
        shape.moveTo(cx - halfWidth, cy);
        float shoulderX = cx - (halfWidth * 0.45f);
        float top = cy - halfHeight;
        shape.lineTo(shoulderX, top);
        float right = cx + halfWidth;
        shape.lineTo(right, top);
        float bottom = cy + halfHeight;
        shape.lineTo(right, bottom);
        shape.lineTo(shoulderX, bottom);
        shape.close();
        canvas.drawPath(shape, paint);
        float crossX = cx + (0.28f * halfWidth);
        float crossHalf = halfHeight * 0.45f;
        float crossTop = cy - crossHalf;
        float crossBottom = cy + crossHalf;
        float crossLeft = crossX - crossHalf;
        float crossRight = crossX + crossHalf;
        canvas.drawLine(crossLeft, crossTop, crossRight, crossBottom, paint);
        canvas.drawLine(crossLeft, crossBottom, crossRight, crossTop, paint);
    }

    /**
     * Draws a rounded board from cy − 0.32 × size to cy + 0.4 × size, with a small tab that
     * overlaps its top edge from cy − 0.42 × size to cy − 0.24 × size. Two text lines follow, and
     * the second ends at 0.3 × halfWidth instead of 0.5, so it is shorter.
     */
    public static void drawClipboard(Canvas canvas, float cx, float cy, float size, Paint paint) {
        applyStrokeStyle(paint, size);
        float halfWidth = size * 0.3f;
        float halfHeight = 0.4f * size;
        float radius = halfWidth * 0.25f;
        RectF bounds = rect;
        bounds.set(cx - halfWidth, cy - (0.8f * halfHeight), cx + halfWidth, cy + halfHeight);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        float clipHalf = 0.45f * halfWidth;
        bounds.set(cx - clipHalf, cy - (1.05f * halfHeight), cx + clipHalf, cy - (0.6f * halfHeight));
        canvas.drawRoundRect(bounds, 0.15f * halfWidth, 0.15f * halfWidth, paint);
        float lineHalf = 0.5f * halfWidth;
        canvas.drawLine(cx - lineHalf, cy - (0.1f * halfHeight), cx + lineHalf, cy - (0.1f * halfHeight), paint);
        canvas.drawLine(cx - lineHalf, cy + (halfHeight * 0.35f), cx + (0.3f * halfWidth), cy + (halfHeight * 0.35f), paint);
    }

    /**
     * Draws a face with radius 0.4 × size. The arc runs from 20° to 160°; Android measures angles
     * clockwise from 3 o'clock, so it passes through the bottom and forms a smile.
     */
    public static void drawEmoji(Canvas canvas, float cx, float cy, float size, Paint paint) {
        applyStrokeStyle(paint, size);
        float radius = size * 0.4f;
        canvas.drawCircle(cx, cy, radius, paint);
        RectF bounds = rect;
        float mouthHalf = 0.55f * radius;
        float mouthTop = cy - (0.45f * radius);
        bounds.set(cx - mouthHalf, mouthTop, cx + mouthHalf, mouthHalf + cy);
        canvas.drawArc(bounds, 20.0f, 140.0f, false, paint);
        // The eyes are filled dots with a radius of 0.7 × the stroke width, so they grow with the
        // icon, and the style is reset to STROKE afterwards.
        paint.setStyle(Paint.Style.FILL);
        float eyeOffset = 0.35f * radius;
        float eyeY = cy - (0.25f * radius);
        canvas.drawCircle(cx - eyeOffset, eyeY, paint.getStrokeWidth() * 0.7f, paint);
        canvas.drawCircle(cx + eyeOffset, eyeY, paint.getStrokeWidth() * 0.7f, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws a capsule whose corner radius equals its half-width, which rounds both ends. A holder
     * arc is drawn over its lower half, and a stem runs down to cy + 0.375 × size.
     */
    public static void drawMicrophone(Canvas canvas, float cx, float cy, float size, Paint paint, boolean filled) {
        applyStrokeStyle(paint, size);
        float capsuleHalf = 0.17f * size;
        float unit = 0.3f * size;
        RectF bounds = rect;
        bounds.set(cx - capsuleHalf, cy - (1.35f * unit), cx + capsuleHalf, cy + (0.25f * unit));
        // When filled is true, FILL_AND_STROKE is used only for the capsule and is switched back
        // before the arc and stem.
        if (filled) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        canvas.drawRoundRect(bounds, capsuleHalf, capsuleHalf, paint);
        paint.setStyle(Paint.Style.STROKE);
        float arcHalf = 2.0f * capsuleHalf;
        float arcBottom = cy + (0.75f * unit);
        bounds.set(cx - arcHalf, cy - (0.9f * unit), cx + arcHalf, arcBottom);
        canvas.drawArc(bounds, 0.0f, 180.0f, false, paint);
        canvas.drawLine(cx, arcBottom, cx, cy + (1.25f * unit), paint);
    }

    /**
     * The stroke width is 8.5% of size (3.4 for size 40), with 2 passed to coerceAtLeast as the
     * bound. Round caps and joins soften line ends and corners.
     */
    public static void applyStrokeStyle(Paint p, float size) {
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(CommonUtilKt.coerceAtLeast(size * 0.085f, 2f));
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
    }
}
