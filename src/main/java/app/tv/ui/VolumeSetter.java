package app.tv.ui;

import com.milavan.tv.MainActivity;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.ranges.RangesKt;

/**
 * Mode 0 sets the volume of player, and mode 1 uses the value as playback speed. Other modes set
 * the volume of audioPlayer.
 */
public final class VolumeSetter implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final float volume;

    public VolumeSetter(MainActivity mainActivity, float volume, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.volume = volume;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    ExoPlayer player = this.activity.player;
                    if (player != null) {
                        player.setVolume(RangesKt.coerceAtMost(volume, 1.0f));
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 1:
                // Changes the playback speed and keeps the current pitch.
                ExoPlayer player2 = this.activity.player;
                if (player2 != null) {
                    PlaybackParameters current = player2.getPlaybackParameters();
                    float pitch = current.pitch;
                    player2.setPlaybackParameters(new PlaybackParameters(this.volume, pitch));
                    return;
                }
                return;
            default:
                // This mode targets audioPlayer, not player; nothing happens when it is null.
                ExoPlayer player3 = this.activity.audioPlayer;
                if (player3 != null) {
                    player3.setVolume(RangesKt.coerceAtMost(this.volume, 1.0f));
                    return;
                }
                return;
        }
    }
}
