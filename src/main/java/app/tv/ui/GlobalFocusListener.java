package app.tv.ui;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Nothing is done with the view losing focus, the view gaining it or the new focus's root view.
 */
public final class GlobalFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Any Throwable is swallowed so a failure here never interrupts the focus change.
        try {
            if (oldFocus != null) {
            }

            if (newFocus != null) {
            }

            if (newFocus != null) {
                View root = newFocus.getRootView();
                if (root != null) {
                }
            }

            return;
        } catch (Throwable ignored) {
            return;
        }

    }
}
