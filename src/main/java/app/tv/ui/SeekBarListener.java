/*
 * Ties a seek bar to the page. Starting a drag sets the activity's seeking flag, and lifting the
 * finger clears it and sends the final position once; progress changes during the drag are not
 * forwarded.
 */
package app.tv.ui;

import android.view.View;
import android.widget.SeekBar;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener{
    public final MainActivity activity;

    public SeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * While the user drags, seeking is set and the endSeekTask action is moved to 4 seconds out. The
     * earlier post is removed first, so only one stays pending.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        MainActivity activity = this.activity;
        Runnable action = activity.endSeekTask;
        activity.seeking = true;
        View webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView.removeCallbacks(action);
        View webView2 = activity.webView;
        if (webView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView2.postDelayed(action, 4000L);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        MainActivity activity = this.activity;
        // seeking is cleared here whether or not endSeekTask has run yet.
        activity.seeking = false;
        // The page does the addition: progress 42 gives onNativePlayer('aseek:' + 42), so the page
        // receives 'aseek:42'. A null bar sends 0.
        activity.runWebScript("window.onNativePlayer&&onNativePlayer('aseek:' + " + (seekBar != null ? seekBar.getProgress() : 0) + ")");
    }
}
