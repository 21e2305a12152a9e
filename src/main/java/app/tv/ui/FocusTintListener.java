/*
 * Paints a view with a fixed color while it has focus, and clears it to 0 when focus leaves.
 */
package app.tv.ui;

import android.view.View;

public final class FocusTintListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        view.setBackgroundColor(hasFocus ? 1157603900 : 0);
    }
}
