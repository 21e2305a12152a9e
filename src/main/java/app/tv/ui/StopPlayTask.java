/*
 * Runnable with two modes. Both check the shared Ref.BooleanRef flag first, so setting
 * handled.element before it runs cancels either mode. Mode 0 may darken the screen. Every other
 * mode stops playback on a TV device and resets the player's on-screen state, then asks the web
 * page to stop as well.
 */
package app.tv.ui;

import com.milavan.tv.MainActivity;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Ref;

public final class StopPlayTask implements java.lang.Runnable {
    public final int mode;
    public final Ref.BooleanRef handled;
    public final com.milavan.tv.MainActivity activity;

    public StopPlayTask(Ref.BooleanRef handled, com.milavan.tv.MainActivity activity, int mode) {
        this.mode = mode;
        this.handled = handled;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Does nothing once handled.element is set, the activity is finishing, or a reminder
                // is active. Brightness drops to 0 only when the player is absent or isPlaying() is false.
                if (this.handled.element || this.activity.isFinishing() || this.activity.reminderActive) {
                    return;
                }
                ExoPlayer player = this.activity.player;
                if (player == null || !player.isPlaying()) {
                    this.activity.brightness = 0;
                    this.activity.ensureGestureHost();
                    return;
                }
                return;
            }
            default: {
                // Every non-zero mode takes this path; it needs a TV device and active playback.
                if (this.handled.element || !this.activity.isTvDevice() || !this.activity.isPlaybackActive()) {
                    return;
                }
                ExoPlayer player = this.activity.player;
                if (player != null) {
                    player.stop();
                }
                this.activity.setFullscreen(false);
                // The player rectangle becomes all zeros before updatePlayerLayout runs, so the
                // layout uses an empty rectangle.
                this.activity.playerRect = new int[]{0, 0, 0, 0};
                this.activity.updatePlayerLayout();
                // The page script tries stopPlay(). If that throws, it clears S.now and S.fs and
                // calls render(), and an error there is also swallowed.
                this.activity.runWebScript("try{stopPlay()}catch(e){try{S.now=null;S.fs=false;render()}catch(e2){}}");
                return;
            }
        }
    }
}
