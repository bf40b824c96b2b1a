/*
 * Stand-in for SmoothProgressDrawable of the library fr.castorflex.android.smoothprogressbar, which
 * no package registry here serves. Own code, written from the app's calls: it paints its background
 * drawable and, while running, a bar of a third of its width that moves from left to right.
 */
package fr.castorflex.android.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class SmoothProgressDrawable extends Drawable implements Animatable, Runnable {

    private static final long FRAME_MS = 16;
    private static final float STEP = 0.02f;

    private final Paint paint = new Paint();
    private final float strokeWidth;
    private Drawable background;
    private float position;
    private boolean running;

    public SmoothProgressDrawable(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setColor(Color.parseColor("#33B5E5"));
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
        if (running) {
            float barWidth = bounds.width() / 3f;
            float left = bounds.left + position * (bounds.width() + barWidth) - barWidth;
            canvas.drawRect(left, bounds.top, left + barWidth, bounds.top + Math.min(strokeWidth, bounds.height()), paint);
        }
    }

    @Override
    public void run() {
        position = (position + STEP) % 1f;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            run();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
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
}
