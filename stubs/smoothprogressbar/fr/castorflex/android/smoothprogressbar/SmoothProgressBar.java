/*
 * Stand-in for SmoothProgressBar of the library fr.castorflex.android.smoothprogressbar, which no
 * package registry here serves. Own code, written from the app's calls: an indeterminate ProgressBar
 * whose drawable is a SmoothProgressDrawable.
 */
package fr.castorflex.android.smoothprogressbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminateDrawable(new SmoothProgressDrawable(context.getResources().getDisplayMetrics().density * 4));
    }

    private SmoothProgressDrawable drawable() {
        return (SmoothProgressDrawable) getIndeterminateDrawable();
    }

    public void setSmoothProgressDrawableBackgroundDrawable(Drawable background) {
        drawable().setBackgroundDrawable(background);
    }

    /** Starts the moving bar. */
    public void progressiveStart() {
        drawable().start();
    }

    /** Stops the moving bar; the background stays. */
    public void progressiveStop() {
        drawable().stop();
    }
}
