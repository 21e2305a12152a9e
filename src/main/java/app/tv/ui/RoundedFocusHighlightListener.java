/*
 * Reacts to focus changes on dialog items. Type 0 hands the change to
 * EmojiDialogKt.applyRoundedBackground for a layout, and any other type scales a text view and
 * swaps its background and text colour.
 */
package app.tv.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RoundedFocusHighlightListener implements View.OnFocusChangeListener {
    public final float cornerRadius;
    public final EmojiDialog dialog;
    public final Object target;
    public final int type;

    public RoundedFocusHighlightListener(Object target, float cornerRadius, EmojiDialog dialog, int type) {
        this.type = type;
        this.target = target;
        this.cornerRadius = cornerRadius;
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.type) {
            case 0:
                // target must be a LinearLayout for type 0, or the cast throws.
                EmojiDialogKt.applyRoundedBackground((LinearLayout) this.target, this.cornerRadius, this.dialog, hasFocus);
                return;
            default:
                // For other types target is the unfocused background drawable, restored whenever
                // focus is lost.
                GradientDrawable background = (GradientDrawable) this.target;
                float radius = this.cornerRadius;
                EmojiDialog dialog = this.dialog;
                // Focus enlarges the view to 1.07 times its size over 110 ms and losing focus
                // scales it back to 1.
                view.animate().scaleX(hasFocus ? 1.07f : 1.0f).scaleY(hasFocus ? 1.07f : 1.0f).setDuration(110).start();
                if (hasFocus) {
                    // A new accent drawable with a 3 dp stroke is built on every focus gain, so
                    // the stored unfocused drawable itself is never changed.
                    background = new GradientDrawable();
                    background.setCornerRadius(radius);
                    background.setColor(AppUtils.accentColor);
                    background.setStroke(dialog.dp(3), -24004);
                }
                view.setBackground(background);
                ((TextView) view).setTextColor(hasFocus ? AppUtils.onAccentColor : AppUtils.textColor);
                return;
        }
    }
}
