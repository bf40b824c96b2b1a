/*
 * Stand-in for SmoothProgressBarUtils of the library fr.castorflex.android.smoothprogressbar, which
 * no package registry here serves. Own code, written from the app's calls.
 */
package fr.castorflex.android.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public final class SmoothProgressBarUtils {

    private SmoothProgressBarUtils() {
    }

    /** A drawable that paints the given colours side by side in equal parts, strokeWidth high. */
    public static Drawable generateDrawableWithColors(final int[] colors, final float strokeWidth) {
        return new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                float part = getWidth() / colors.length;
                float bottom = Math.min(strokeWidth, getHeight());
                for (int i = 0; i < colors.length; i++) {
                    paint.setColor(colors[i]);
                    canvas.drawRect(i * part, 0, (i + 1) * part, bottom, paint);
                }
            }
        });
    }
}
