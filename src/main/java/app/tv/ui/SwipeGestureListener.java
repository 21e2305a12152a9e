/*
 * Turns horizontal flings into 'next' or 'prev' messages to the page's onNativePlayer, but only
 * while playerQueue is set. A fling must be long, mostly horizontal and fast enough, or it is left
 * unconsumed.
 */
package app.tv.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final MainActivity activity;
    public final float density;

    public SwipeGestureListener(MainActivity mainActivity, float density) {
        this.activity = mainActivity;
        this.density = density;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Intrinsics.checkNotNullParameter(e2, "e2");
        // Returning false leaves the fling unconsumed when the start event is missing or no queue
        // is active.
        if (e1 == null || !this.activity.playerQueue) return false;
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // All three must hold: |dx| ≥ 80·density px, |dx| ≥ 1.8·|dy|, and |velocityX| ≥ 600.
        // Example at density 2: dx −200, dy 50, vx −1500 passes (200 ≥ 160, 200 ≥ 90, 1500 ≥ 600),
        // and the negative dx sends 'next'.
        if (!(Math.abs(dx) < 80.0f * this.density) && !(Math.abs(dx) < 1.8f * Math.abs(dy)) && !(Math.abs(velocityX) < 600.0f)) {
            this.activity.runWebScript("window.onNativePlayer&&onNativePlayer('" + (dx < 0.0f ? "next" : "prev") + "')");
            return true;
        }
        return false;
    }
}
