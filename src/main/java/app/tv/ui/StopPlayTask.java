package app.tv.ui;

import com.milavan.tv.MainActivity;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Ref;

public final class StopPlayTask implements java.lang.Runnable {
    public final int $r8$classId;
    public final Ref.BooleanRef $after5Min;
    public final com.milavan.tv.MainActivity this$0;

    public StopPlayTask(Ref.BooleanRef $after5Min, com.milavan.tv.MainActivity $receiver, int $r8$classId) {
        this.$r8$classId = $r8$classId;
        this.$after5Min = $after5Min;
        this.this$0 = $receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0: {
                // Does nothing once $after5Min.j is set, the activity is finishing, or a reminder
                // is active. Brightness drops to 0 only when the player is absent or i() is false.
                if (this.$after5Min.element || this.this$0.isFinishing() || this.this$0.reminderActive) {
                    return;
                }
                ExoPlayer player = this.this$0.player;
                if (player == null || !player.isPlaying()) {
                    this.this$0.brightness = 0;
                    this.this$0.ensureGestureHost();
                    return;
                }
                return;
            }
            default: {
                // TV only, and only while playback is active.
                if (this.$after5Min.element || !this.this$0.isTvDevice() || !this.this$0.isPlaybackActive()) {
                    return;
                }
                ExoPlayer player = this.this$0.player;
                if (player != null) {
                    player.stop();
                }
                this.this$0.setFullscreen(false);
                this.this$0.playerRect = new int[]{0, 0, 0, 0};
                this.this$0.updatePlayerLayout();
                // If stopPlay is missing or throws, the script falls back to clearing the page
                // state and re-rendering, and swallows any further error.
                this.this$0.runWebScript("try{stopPlay()}catch(e){try{S.now=null;S.fs=false;render()}catch(e2){}}");
                return;
            }
        }
    }
}
