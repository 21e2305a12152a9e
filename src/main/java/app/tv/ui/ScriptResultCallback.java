/*
 * Receives the result of a page script that was queued together with a delayed StopPlayTask
 * fallback. On arrival it marks handled, cancels the fallback, then acts on the string. "1" means
 * the page handled it, and nothing more happens. On a TV with active playback, it stops the
 * player, leaves fullscreen, zeroes playerRect and asks the page to stop. On other devices it
 * shows a toast. A TV without active playback gets no action.
 */
package app.tv.ui;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.milavan.tv.MainActivity;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ScriptResultCallback implements ValueCallback {

    public final Ref.BooleanRef handled;
    public final MainActivity activity;
    public final StopPlayTask fallback;

    public ScriptResultCallback(Ref.BooleanRef handled, MainActivity activity, StopPlayTask fallback) {
        this.handled = handled;
        this.activity = activity;
        this.fallback = fallback;
    }

    /**
     * Receives the page script's result. Setting handled and removing fallback stops the delayed
     * StopPlayTask from also running.
     */
    @Override
    public final void onReceiveValue(Object obj) {
        String msg = (String) obj;
        this.handled.element = true;
        View view = this.activity.webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
        }
        view.removeCallbacks(this.fallback);
        // areEqual handles null, so a null result does not match "1" and falls through to the
        // checks below.
        if (Intrinsics.areEqual(msg, "1")) {
            return;
        }
        if (this.activity.isTvDevice() && this.activity.isPlaybackActive()) {
            ExoPlayer player = this.activity.player;
            if (player != null) {
                player.stop();
            }
            this.activity.setFullscreen(false);
            // An all-zero rect followed by updatePlayerLayout applies the collapsed player area.
            this.activity.playerRect = new int[]{0, 0, 0, 0};
            this.activity.updatePlayerLayout();
            // Tries the page's stopPlay(). If that throws, it clears S.now and S.fs and
            // re-renders, and any error from that is ignored too.
            this.activity.runWebScript("try{stopPlay()}catch(e){try{S.now=null;S.fs=false;render()}catch(e2){}}");
            return;
        }
        // On non-TV devices the toast tells the user to press Back twice to exit.
        if (!this.activity.isTvDevice()) {
            Toast.makeText(this.activity, "Нажмите «Назад» дважды, чтобы выйти", Toast.LENGTH_SHORT).show();
        }
    }
}
