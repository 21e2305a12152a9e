/*
 * Updates the same up and down arrow hints on every scroll change, using the same checks as
 * ScrollIndicatorLayoutListener. The two together keep the arrows correct both after scrolling and
 * after the content changes size. INVISIBLE keeps each arrow's space reserved.
 */
package app.tv.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ScrollIndicatorScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    public final TextView upArrow;
    public final ScrollView scrollView;
    public final TextView downArrow;

    public ScrollIndicatorScrollListener(TextView upArrow, ScrollView scrollView, TextView downArrow) {
        this.upArrow = upArrow;
        this.scrollView = scrollView;
        this.downArrow = downArrow;
    }

    @Override
    public final void onScrollChanged() {
        // At the top the up arrow hides, at the bottom the down arrow hides, and content that fits
        // hides both.
        this.upArrow.setVisibility(this.scrollView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        this.downArrow.setVisibility(this.scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
