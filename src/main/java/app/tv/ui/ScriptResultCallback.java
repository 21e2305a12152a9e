package app.tv.ui;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.milavan.tv.MainActivity;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ScriptResultCallback implements ValueCallback {

    public final Ref.BooleanRef $handled;
    public final MainActivity this$0;
    public final StopPlayTask $msgReq;

    public ScriptResultCallback(Ref.BooleanRef handled, MainActivity mainActivity, StopPlayTask stopPlayTask) {
        this.$handled = handled;
        this.this$0 = mainActivity;
        this.$msgReq = stopPlayTask;
    }

    /**
     * Receives the page script's result. Setting handled and removing $msgReq stops the delayed
     * StopPlayTask from also running.
     */
    @Override
    public final void onReceiveValue(Object obj) {
        String msg = (String) obj;
        this.$handled.element = true;
        View view = this.this$0.webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
        }
        view.removeCallbacks(this.$msgReq);
        // A result of "1" ends here with no native action.
        if (Intrinsics.areEqual(msg, "1")) {
            return;
        }
        // On TV with active playback: stop the player, leave fullscreen, reset grid sizes, resume
        // loading and tell the page. If stopPlay() is missing, the page clears its state directly.
        if (this.this$0.isTvDevice() && this.this$0.isPlaybackActive()) {
            ExoPlayer player = this.this$0.player;
            if (player != null) {
                player.stop();
            }
            this.this$0.setFullscreen(false);
            this.this$0.playerRect = new int[]{0, 0, 0, 0};
            this.this$0.updatePlayerLayout();
            this.this$0.runWebScript("try{stopPlay()}catch(e){try{S.now=null;S.fs=false;render()}catch(e2){}}");
            return;
        }
        // Off TV, only a hint to press Back twice is shown.
        if (!this.this$0.isTvDevice()) {
            Toast.makeText(this.this$0, "Нажмите «Назад» дважды, чтобы выйти", 0).show();
        }
    }
}
