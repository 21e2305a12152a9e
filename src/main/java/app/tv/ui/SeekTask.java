/*
 * Seeks the activity's player when run, chosen by mode. Mode 0 moves relative to the current
 * position, and other modes jump to an absolute position. When the player is null, nothing
 * happens.
 */
package app.tv.ui;

import com.milavan.tv.MainActivity;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.ranges.RangesKt;

public final class SeekTask implements Runnable {
    public final int mode;

    public final MainActivity activity;

    public final long position;

    public SeekTask(MainActivity activity, long position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Seeks relative to the current position, clamped to the duration when it is known.
                ExoPlayer player = this.activity.player;
                if (player != null) {
                    long offset = this.position;
                    // getDuration gives a non-positive value when the duration is unknown, so the
                    // upper bound becomes Long.MAX_VALUE and only the lower bound of 0 applies.
                    // For example, at 5000 ms an offset of -10000 clamps to 0.
                    long duration = player.getDuration() > 0L ? player.getDuration() : Long.MAX_VALUE;
                    player.seekTo(RangesKt.coerceIn(player.getCurrentPosition() + offset, 0L, duration));
                    return;
                }
                return;
            }
            default: {
                ExoPlayer player = this.activity.player;
                if (player != null) {
                    long target = this.position;
                    // A negative absolute target is raised to 0, and this mode has no upper clamp.
                    if (target < 0) {
                        target = 0;
                    }
                    player.seekTo(target);
                    return;
                }
                return;
            }
        }
    }
}
