package app.tv.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Focus listener with two modes. Type 0 hands the LinearLayout target to
 * EmojiDialog.applyRoundedBackground; any other type needs a GradientDrawable target and a
 * TextView view, or the casts throw.
 */
public final class FocusHighlightListener3 implements View.OnFocusChangeListener {
    public final float cornerRadius;
    public final EmojiDialog style;
    public final Object target;
    public final int type;

    public FocusHighlightListener3(Object obj, float radius, EmojiDialog style, int type) {
        this.type = type;
        this.target = obj;
        this.cornerRadius = radius;
        this.style = style;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.type) {
            case 0:
                EmojiDialogKt.applyRoundedBackground((LinearLayout) this.target, this.cornerRadius, this.style, hasFocus);
                return;
            default:
                GradientDrawable nb = (GradientDrawable) this.target;
                float f = this.cornerRadius;
                EmojiDialog dialog = this.style;
                // Focused views grow to 107% over 110 ms and return to full size on blur.
                view.animate().scaleX(hasFocus ? 1.07f : 1.0f).scaleY(hasFocus ? 1.07f : 1.0f).setDuration(110).start();
                if (hasFocus) {
                    // A fresh drawable is built on each focus gain, so the stored one stays intact
                    // and is put back on blur.
                    nb = new GradientDrawable();
                    nb.setCornerRadius(f);
                    nb.setColor(AppUtils.accentColor);
                    nb.setStroke(dialog.dp(3), -24004);
                }
                view.setBackground(nb);
                ((TextView) view).setTextColor(hasFocus ? AppUtils.onAccentColor : AppUtils.textColor);
                return;
        }
    }
}
