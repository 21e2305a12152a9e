package app.tv.ui;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.milavan.tv.MainActivity;

/**
 * Starts the mini-window player once StreamProbeTask has resolved the stream. A token older than
 * the activity's miniSession means the window was closed meanwhile, and nothing starts.
 */
public final class PlaybackStarter implements Runnable {
    public final int token;
    public final MainActivity activity;
    public final PlayerView playerView;
    public final String url;
    public final String userAgent;
    public final boolean hls;

    public PlaybackStarter(int token, MainActivity activity, PlayerView playerView, String url, String userAgent,
            boolean hls) {
        this.token = token;
        this.activity = activity;
        this.playerView = playerView;
        this.url = url;
        this.userAgent = userAgent;
        this.hls = hls;
    }

    @Override
    public final void run() {
        if (token != activity.miniSession) {
            return;
        }
        DataSource.Factory http = new DefaultHttpDataSource.Factory().setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true);
        DataSource.Factory data = new DefaultDataSource.Factory(activity, http);
        MediaItem item = MediaItem.fromUri(url);
        MediaSource source = hls ? new HlsMediaSource.Factory(data).createMediaSource(item)
                : new ProgressiveMediaSource.Factory(data).createMediaSource(item);
        ExoPlayer player = new ExoPlayer.Builder(activity).build();
        playerView.setPlayer(player);
        player.addListener(new PlaybackRetryListener(token, activity, player));
        activity.miniPlayer = player;
        // The sound comes from the mini window only when the user chose it.
        player.setVolume(activity.miniOpen ? 1f : 0f);
        player.setMediaSource(source);
        player.prepare();
        player.setPlayWhenReady(true);
    }
}
