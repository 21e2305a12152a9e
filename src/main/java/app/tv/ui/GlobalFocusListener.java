package app.tv.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.milavan.tv.MainActivity;

/**
 * Passes the view losing focus, the view gaining it and the new focus's root view to e_2.q, in
 * that order.
 */
public final class GlobalFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        int defaultIndex = MainActivity.defaultIndex;

        // Any Throwable is swallowed so a failure here never interrupts the focus change.
        try {
            if (oldFocus != null) {
                androidx.media3.exoplayer.video.e_2.q(oldFocus);
            }

            if (newFocus != null) {
                androidx.media3.exoplayer.video.e_2.q(newFocus);
            }

            if (newFocus != null) {
                View root = newFocus.getRootView();
                if (root != null) {
                    androidx.media3.exoplayer.video.e_2.q(root);
                }
            }

            return;
        } catch (Throwable ignored) {
            return;
        }

    }
}
