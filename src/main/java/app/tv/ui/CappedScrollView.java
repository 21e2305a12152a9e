/*
 * Caps the view's height at 60% of the display height by replacing the parent's height spec with
 * an AT_MOST spec, leaving width measuring to ScrollView.
 */
package app.tv.ui;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

// Scroll view capped at 60% of the screen height
public final class CappedScrollView extends ScrollView {

    public CappedScrollView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On a 1080-pixel-tall display the cap is 648, and content shorter than that still
        // measures smaller.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (getResources().getDisplayMetrics().heightPixels * 0.6), View.MeasureSpec.AT_MOST));
    }
}
