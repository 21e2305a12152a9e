/*
 * Performs one step on a TextView hint, chosen by mode. Mode 0 fades it out and chains a mode-1
 * instance as the animation's end action, mode 2 requests focus, and mode 1 and all other modes
 * set it GONE.
 */
package app.tv.ui;

import android.view.View;
import android.widget.TextView;

public final class HintFader implements Runnable {
    public final int mode;

    public final TextView view;

    public HintFader(TextView textView, int mode) {
        this.mode = mode;
        this.view = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        TextView textView = this.view;
        switch (mode) {
            case 0: {
                // Waits 4000 ms, fades alpha to 0 over 700 ms, then runs a new HintFader in mode
                // 1. The view therefore leaves the layout only after the fade has finished.
                textView.animate().alpha(0.0f).setStartDelay(4000).setDuration(700).withEndAction(new HintFader(textView, 1)).start();
                return;
            }
            case 1: {
                // GONE, so the hidden hint also frees its layout space.
                textView.setVisibility(View.GONE);
                return;
            }
            case 2: {
                try {
                    textView.requestFocus();
                    return;
                } catch (Throwable th) {
                    return;
                }
            }
            default:
                textView.setVisibility(View.GONE);
                return;
        }
    }
}
