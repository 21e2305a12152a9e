package app.tv.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ScrollIndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TextView $up;
    public final ScrollView $sv;
    public final TextView $down;

    public ScrollIndicatorLayoutListener(TextView textView, ScrollView scrollView, TextView textView2) {
        this.$up = textView;
        this.$sv = scrollView;
        this.$down = textView2;
    }

    @Override
    public final void onGlobalLayout() {
        // Same rule as the scroll listener, applied after each layout, so arrows are correct
        // before any scrolling and when content size changes.
        this.$up.setVisibility(this.$sv.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        this.$down.setVisibility(this.$sv.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
