package app.tv.ui;

import com.milavan.tv.MainActivity;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

public final class PlaybackRetryListener implements Player.Listener {

    public final int tokenAtSubmit;
    public final MainActivity activity;
    public final ExoPlayer player;

    public PlaybackRetryListener(int tokenAtSubmit, MainActivity activity, ExoPlayer player) {
        this.tokenAtSubmit = tokenAtSubmit;
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Errors from a player set up before the latest dismissal are ignored, so a stale listener
        // cannot restart or close playback.
        if (this.tokenAtSubmit != this.activity.miniSession) {
            return;
        }
        int i = this.activity.miniRetries;
        // Allows three retries: attempts run while miniRetries is 0, 1 or 2. The fourth error posts
        // the fallback action to the UI thread instead.
        if (i < 3) {
            this.activity.miniRetries = i + 1;
            // Restart the current item from its default position and prepare again
            this.player.seekToDefaultPosition();
            this.player.prepare();
            return;
        }
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new ActivityActionTask2(24, mainActivity));
    }
}
