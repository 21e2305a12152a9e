package app.tv.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ScrollIndicatorScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    public final TextView $up;
    public final ScrollView $sv;
    public final TextView $down;

    public ScrollIndicatorScrollListener(TextView textView, ScrollView scrollView, TextView textView2) {
        this.$up = textView;
        this.$sv = scrollView;
        this.$down = textView2;
    }

    @Override
    public final void onScrollChanged() {
        // Each arrow is visible only while the view can still scroll that way. INVISIBLE keeps the
        // arrow's space, so the layout does not shift.
        this.$up.setVisibility(this.$sv.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        this.$down.setVisibility(this.$sv.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
