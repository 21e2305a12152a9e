/*
 * Swaps the background of a focused row in EmojiDialog's scrolling list for a rounded highlight
 * and scrolls it into view, then restores the stored drawable when focus leaves.
 */
package app.tv.ui;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class RowFocusHighlightListener implements View.OnFocusChangeListener {
    public final ScrollView scrollView;

    public final EmojiDialog dialog;

    public final LinearLayout container;

    public final GradientDrawable background;

    public final float cornerRadius;

    public RowFocusHighlightListener(GradientDrawable background, ScrollView scrollView, LinearLayout container,
            EmojiDialog dialog, float cornerRadius) {
        this.background = background;
        this.scrollView = scrollView;
        this.container = container;
        this.dialog = dialog;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        GradientDrawable drawable;
        if (hasFocus) {
            // A new drawable is built on every focus gain, so the stored background object is
            // never changed; dp(3) sets the stroke width.
            GradientDrawable highlight = new GradientDrawable();
            highlight.setCornerRadius(this.cornerRadius);
            highlight.setColor(AppUtils.cardAltColor);
            highlight.setStroke(this.dialog.dp(3), -24004);
            drawable = highlight;
        } else {
            drawable = this.background;
        }

        view.setBackground(drawable);
        if (hasFocus) {
            // keep the focused item visible with an 8dp margin above and below
            int top = view.getTop() - this.dialog.dp(8);
            // getTop and getBottom are relative to the view's parent, so the rectangle is in
            // container coordinates when the row is a direct child of container; false asks for a
            // smooth scroll rather than a jump.
            this.scrollView.requestChildRectangleOnScreen(this.container,
                    new Rect(0, top, view.getWidth(), view.getBottom() + this.dialog.dp(8)), false);
        }

    }
}
