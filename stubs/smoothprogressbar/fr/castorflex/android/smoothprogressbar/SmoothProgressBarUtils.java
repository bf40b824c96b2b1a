/*
 * Stand-in for SmoothProgressBarUtils of the library fr.castorflex.android.smoothprogressbar, which
 * no package registry here serves. Own code, written from the app's calls.
 */
package fr.castorflex.android.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class SmoothProgressBarUtils {

    private SmoothProgressBarUtils() {
    }

    /** A drawable that paints the given colours side by side in equal parts, strokeWidth high. */
    public static Drawable generateDrawableWithColors(final int[] colors, final float strokeWidth) {
        return new Drawable() {
            private final Paint paint = new Paint();

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                float part = bounds.width() / (float) colors.length;
                float bottom = bounds.top + Math.min(strokeWidth, bounds.height());
                for (int i = 0; i < colors.length; i++) {
                    paint.setColor(colors[i]);
                    canvas.drawRect(bounds.left + i * part, bounds.top, bounds.left + (i + 1) * part, bottom, paint);
                }
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
