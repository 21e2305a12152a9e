/*
 * Keeps a scroll view's up and down arrow hints in step with its content after each layout pass.
 * An arrow is visible only while the view can still scroll that way. INVISIBLE, not GONE, keeps
 * the arrows' space, so showing or hiding them doesn't shift the layout.
 */
package app.tv.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ScrollIndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TextView upArrow;
    public final ScrollView scrollView;
    public final TextView downArrow;

    public ScrollIndicatorLayoutListener(TextView upArrow, ScrollView scrollView, TextView downArrow) {
        this.upArrow = upArrow;
        this.scrollView = scrollView;
        this.downArrow = downArrow;
    }

    @Override
    public final void onGlobalLayout() {
        // -1 checks upward scroll room, and 1 below checks downward.
        this.upArrow.setVisibility(this.scrollView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        this.downArrow.setVisibility(this.scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
