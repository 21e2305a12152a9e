package app.tv.ui;

import android.os.SystemClock;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import com.milavan.tv.MainActivity;

/**
 * Tag 0 (the activity's controlListener) runs 10 s into buffering: if the player still waits, the
 * connection-problem mode (isLoading2) starts and the check runs at once. Tag 1 (navigator) is
 * that check: while isLoading2 it diagnoses the connection on a worker (LoadTask, which shows the
 * problem dialog and tries a recovery) and repeats itself every 20 s. Tags 7 and 10 open the
 * page's kids menu and the page's panel after the parental menu closes.
 */
public final class PositionUpdater implements Runnable {
    public final int tag;
    public final MainActivity activity;
    // Checks made since the connection-problem mode started (navigator only).
    public int attempt;

    public PositionUpdater(int tag, MainActivity activity) {
        this.tag = tag;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (tag) {
            case 0: {
                ExoPlayer player = activity.player;
                if (player != null && player.getPlayWhenReady()
                        && player.getPlaybackState() == androidx.media3.common.Player.STATE_BUFFERING && !activity.isLoading2) {
                    activity.isLoading2 = true;
                    activity.navigator.run();
                }
                return;
            }
            case 1: {
                activity.webView.removeCallbacks(this);
                if (!activity.isLoading2) {
                    attempt = 0;
                    return;
                }
                attempt++;
                ExoPlayer player = activity.player;
                Format format = player != null ? player.getVideoFormat() : null;
                long requiredBps = format != null && format.bitrate > 0 ? format.bitrate : 0L;
                new Thread(new LoadTask(activity, activity.currentUrl, actualBps(), requiredBps, attempt)).start();
                activity.webView.postDelayed(this, 20_000L);
                return;
            }
            case 7:
                activity.runWebScript("window.onNativeKidsMenu&&onNativeKidsMenu()");
                return;
            default:
                activity.runWebScript("window.onNativePanel&&onNativePanel()");
                return;
        }
    }

    // Bits per second over the load samples of the last 15 s (LoadStatsListener).
    private long actualBps() {
        synchronized (activity.history) {
            long first = -1L;
            long bytes = 0L;
            for (long[] sample : activity.history) {
                if (first < 0L) {
                    first = sample[0];
                }
                bytes += sample[1];
            }
            if (first < 0L) {
                return 0L;
            }
            return bytes * 8L * 1000L / Math.max(SystemClock.elapsedRealtime() - first, 1000L);
        }
    }
}
