/*
 * Turns ExoPlayer events into work on the activity: UI tasks posted with runOnUiThread, timers
 * posted on activity.webView, counters kept in activity fields, and status strings sent to the
 * page through runWebScript as calls to window.onNativePlayer. Callbacks share that state in
 * pairs. onPlayerError counts retries that onRenderedFirstFrame resets, onCues sets a flag that
 * onMediaItemTransition clears, and onIsPlayingChanged opens and closes a watch interval under
 * activity.watchLock. Several paths read activity.webView, which must be set before a 2xxx error
 * or a state change arrives, or the Kotlin uninitialized-property exception for "web" is thrown.
 */
package app.tv.ui;

import android.os.SystemClock;
import android.view.View;

import com.milavan.tv.MainActivity;

import java.util.Collection;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class PlayerEventListener implements Player.Listener {
    public final MainActivity activity;

    public final ExoPlayer player;

    /**
     * player is the instance whose playback state, play-when-ready flag and buffered position are
     * read; onPlayerError instead reads activity.player for the video format.
     */
    public PlayerEventListener(MainActivity activity, ExoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        MainActivity activity = this.activity;
        // runOnUiThread runs the task at once when called on the UI thread and queues it
        // otherwise; it is posted on every tracks change, without looking at the tracks
        // themselves.
        activity.runOnUiThread(new ActivityActionTask2(14, activity));
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // Both UI updates are posted before the timing block, so they never wait on
        // activity.watchLock.
        ActivityActionTask2 playingAction = new ActivityActionTask2(this.activity, this.player, isPlaying);
        MainActivity activity = this.activity;
        activity.runOnUiThread(playingAction);
        // A second task built from the same activity, player and flag is posted right after the
        // first, so on the UI thread it runs after it.
        MainActivityTask stateUpdate = new MainActivityTask(activity, player, isPlaying);
        activity.runOnUiThread(stateUpdate);
        // accumulate the time spent playing
        synchronized (activity.watchLock) {
            // elapsedRealtime is monotonic, so wall-clock changes during playback do not distort
            // watchedMillis.
            long now = SystemClock.elapsedRealtime();
            if (isPlaying) {
                // A watchStart of 0 means no play interval is open; repeated true calls keep
                // the first start time.
                if (activity.watchStart == 0L) {
                    activity.watchStart = now;
                }

            } else if (activity.watchStart != 0L) {
                // Closes the interval: a start at 1000 and a stop at 4000 add 3000 ms. Readers of
                // these fields should hold activity.watchLock too.
                activity.watchedMillis = activity.watchedMillis + now - activity.watchStart;
                activity.watchStart = 0L;
            }

        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        String name;
        Intrinsics.checkNotNullParameter(error, "error");
        int code = error.errorCode;
        MainActivity activity = this.activity;
        // The range covers codes 4001 to 4005: decoder init and query failures, decoding failures,
        // and formats that exceed the decoder or that it does not support; 4006, resources
        // reclaimed, is excluded.
        if (PlaybackException.ERROR_CODE_DECODER_INIT_FAILED <= code && code < PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED) {
            int videoSize;
            // Any throwable while reading the format is treated as width 0, which skips the notice
            // below instead of escaping the error callback.
            try {
                ExoPlayer currentPlayer = activity.player;
                if (currentPlayer != null) {
                    Format format = currentPlayer.getVideoFormat();
                    if (format != null)
                        videoSize = format.width;
                    else
                        videoSize = 0;
                } else {
                    videoSize = 0;
                }
            } catch (Throwable ignored) {
                videoSize = 0;
            }

            // decoder failure on a large video format, at most once per 20 s
            if (videoSize >= 2000) {
                long now = System.currentTimeMillis();
                // Wall-clock throttle: with a notice at 0 ms, an error at 15000 ms is suppressed
                // because 15000 is not over 20000, and one at 25000 ms posts ActivityActionTask2
                // 15 again. This check runs before, and apart from, the retry logic.
                if (now - activity.lastDecoderErrorMillis > 20_000L) {
                    activity.lastDecoderErrorMillis = System.currentTimeMillis();
                    activity.runOnUiThread(new ActivityActionTask2(15, activity));
                }
            }
        }

        // Retryable codes are 1002 (behind live window), 1003 (timeout) and the whole 2000 to 2999
        // IO range, which also drives the delayed task below.
        boolean retryable = code == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW || (2000 <= code && code < 3000) || code == PlaybackException.ERROR_CODE_TIMEOUT;
        if (2000 <= code && code < 3000) {
            View webView = activity.webView;
            if (webView == null) {
                // This call throws when activity.webView was never set, so the throw null after it
                // is never reached; the same pattern repeats at each webView read below.
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            // 2xxx errors schedule ActivityActionTask2 16 after 2.5 s whether or not the retry below happens.
            webView.postDelayed(new ActivityActionTask2(16, activity), 2_500L);
        }

        // streamRetries counts retries since onRenderedFirstFrame() last reset it: six retries are made, and the
        // seventh retryable error is reported instead.
        if (retryable && activity.streamRetries < 6) {
            activity.streamRetries++;
            // Restoring the player handles the error, and returning here means the page is not
            // told about it; only errors that are not retryable or that come past the retry limit
            // reach the reporting below.
            activity.restorePlayer(this.player);
            return;
        }

        switch (code) {
            default:
                // Codes not listed map to "custom error code" at or above 1,000,000 and to
                // "invalid error code" otherwise, so name is always assigned before the script is
                // built.
                if (code >= 1_000_000)
                    name = "custom error code";
                else
                    name = "invalid error code";
                break;
            case -110:
                name = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                break;
            case -109:
                name = "ERROR_CODE_END_OF_PLAYLIST";
                break;
            case -108:
                name = "ERROR_CODE_SETUP_REQUIRED";
                break;
            case -107:
                name = "ERROR_CODE_SKIP_LIMIT_REACHED";
                break;
            case -106:
                name = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                break;
            case -105:
                name = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                break;
            case -104:
                name = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                break;
            case -103:
                name = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                break;
            case -102:
                name = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                break;
            case -100:
                name = "ERROR_CODE_DISCONNECTED";
                break;
            case -6:
                name = "ERROR_CODE_NOT_SUPPORTED";
                break;
            case -4:
                name = "ERROR_CODE_PERMISSION_DENIED";
                break;
            case -3:
                name = "ERROR_CODE_BAD_VALUE";
                break;
            case -2:
                name = "ERROR_CODE_INVALID_STATE";
                break;
            case 1000:
                name = "ERROR_CODE_UNSPECIFIED";
                break;
            case 1001:
                name = "ERROR_CODE_REMOTE_ERROR";
                break;
            case 1002:
                name = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                break;
            case 1003:
                name = "ERROR_CODE_TIMEOUT";
                break;
            case 1004:
                name = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                break;
            case 2000:
                name = "ERROR_CODE_IO_UNSPECIFIED";
                break;
            case 2001:
                name = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                break;
            case 2002:
                name = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                break;
            case 2003:
                name = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                break;
            case 2004:
                name = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                break;
            case 2005:
                name = "ERROR_CODE_IO_FILE_NOT_FOUND";
                break;
            case 2006:
                name = "ERROR_CODE_IO_NO_PERMISSION";
                break;
            case 2007:
                name = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                break;
            case 2008:
                name = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                break;
            case 3001:
                name = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                break;
            case 3002:
                name = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                break;
            case 3003:
                name = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                break;
            case 3004:
                name = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                break;
            case 4001:
                name = "ERROR_CODE_DECODER_INIT_FAILED";
                break;
            case 4002:
                name = "ERROR_CODE_DECODER_QUERY_FAILED";
                break;
            case 4003:
                name = "ERROR_CODE_DECODING_FAILED";
                break;
            case 4004:
                name = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                break;
            case 4005:
                name = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                break;
            case 4006:
                name = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                break;
            case 5001:
                name = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                break;
            case 5002:
                name = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                break;
            case 5003:
                name = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                break;
            case 5004:
                name = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                break;
            case 6000:
                name = "ERROR_CODE_DRM_UNSPECIFIED";
                break;
            case 6001:
                name = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                break;
            case 6002:
                name = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                break;
            case 6003:
                name = "ERROR_CODE_DRM_CONTENT_ERROR";
                break;
            case 6004:
                name = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                break;
            case 6005:
                name = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                break;
            case 6006:
                name = "ERROR_CODE_DRM_SYSTEM_ERROR";
                break;
            case 6007:
                name = "ERROR_CODE_DRM_DEVICE_REVOKED";
                break;
            case 6008:
                name = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                break;
            case 7000:
                name = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                break;
            case 7001:
                name = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
        }

        // JSONObject.quote wraps the name in double quotes and escapes it, giving a JavaScript
        // string literal; for code 2001 the page receives
        // 'error:ERROR_CODE_IO_NETWORK_CONNECTION_FAILED'. The window.onNativePlayer&& guard keeps
        // the script from failing when the page defines no handler.
        String script = "window.onNativePlayer&&onNativePlayer('error:' + "
                + JSONObject.quote(name) + ")";
        activity.runWebScript(script);
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        Intrinsics.checkNotNullParameter(cueGroup, "cueGroup");
        Collection cues = cueGroup.cues;
        // checkNotNullExpressionValue throws if the cue list is null; an empty list leaves
        // cuesSeen unchanged.
        Intrinsics.checkNotNullExpressionValue(cues, "cues");
        // cuesSeen lets ActivityActionTask2 13 run only once until onMediaItemTransition() clears the flag.
        if (!cues.isEmpty() && !this.activity.cuesSeen) {
            this.activity.cuesSeen = true;
            MainActivity activity = this.activity;
            activity.runOnUiThread(new ActivityActionTask2(13, activity));
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize size) {
        // Only the Kotlin null check runs; size changes do not reach the activity.
        Intrinsics.checkNotNullParameter(size, "size");
    }

    @Override
    public final void onRenderedFirstFrame() {
        // Resets the retry count used in onPlayerError().
        activity.streamRetries = 0;
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // The page is told only while player.getPlaybackState() is 3; other values send nothing.
        if (this.player.getPlaybackState() == Player.STATE_READY) {
            // For example, play-when-ready turning false while ready sends
            // onNativePlayer('paused'); while buffering nothing is sent here, and
            // onPlaybackStateChanged reports the state instead.
            String script = "window.onNativePlayer&&onNativePlayer('"
                    + (playWhenReady ? "playing" : "paused") + "')";
            this.activity.runWebScript(script);
        }

    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        // The same Runnable instances from the activity are removed and reposted, since
        // removeCallbacks cancels only posts of that identical object.
        Runnable updater = activity.bufferingCheck;
        ActivityPeriodicTask idleTimeout = activity.stallTask;
        View bufferingLabel = activity.bufferingLabel;
        if (bufferingLabel != null) {
            // The label stays hidden once activity.hintShown is set.
            bufferingLabel.setVisibility(state == Player.STATE_BUFFERING && !activity.hintShown ? View.VISIBLE : View.GONE);
        }
        // The label is repositioned on each buffering state, even when it stays hidden because
        // hintShown is set.
        if (state == Player.STATE_BUFFERING)
            activity.positionBufferingLabel();
        View webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // Both timers are cancelled on every state change and re-armed only for state 2 while
        // player.getPlayWhenReady() is true, so any other state stops them.
        webView.removeCallbacks(idleTimeout);
        webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView.removeCallbacks(updater);
        ExoPlayer player = this.player;
        if (state == Player.STATE_BUFFERING && player.getPlayWhenReady()) {
            // Recorded when the timers are armed, so stallBufferedPosition holds the buffered
            // position from the start of this buffering period.
            activity.stallBufferedPosition = player.getBufferedPosition();
            webView = activity.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            // stallTask fires after 12 s and bufferingCheck after 10 s unless a later state change
            // cancels both; a new buffering state restarts both countdowns from zero.
            webView.postDelayed(idleTimeout, 12_000L);
            webView = activity.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            webView.postDelayed(updater, 10_000L);
        }
        if (state == Player.STATE_READY && activity.recovering) {
            webView = activity.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            // A fresh ActivityTask is created on each ready state while recovering and is not
            // among the callbacks removed above, so repeated ready states can queue more than one.
            webView.postDelayed(new ActivityTask(activity, player, 4), 1_500L);
        }
        // Every state 3 cancels a pending menu hide and resets currentPage and stallRecoveries.
        if (state == Player.STATE_READY) {
            webView = activity.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            webView.removeCallbacks(activity.hidePanelTask);
            activity.currentPage = 0;
            activity.stallRecoveries = 0;
        }
        // Mapping: 2 gives buffering, 3 gives playing or paused by play-when-ready, 4 gives ended,
        // and any other value, such as 1, gives idle.
        String status;
        if (state == Player.STATE_BUFFERING) {
            status = "buffering";
        } else {
            if (state == Player.STATE_READY) {
                status = player.getPlayWhenReady() ? "playing" : "paused";
            } else {
                if (state != Player.STATE_ENDED)
                    status = "idle";
                else
                    status = "ended";

            }

        }

        // Sent on every state change, so the page can receive the same status twice in a row.
        activity.runWebScript("window.onNativePlayer&&onNativePlayer('" + status + "')");

    }

    /**
     * For example, with lastInteraction 7 s in the past stopRecovery(false) runs, but with it 5 s
     * in the past recovery continues through the transition.
     */
    @Override
    public final void onMediaItemTransition(MediaItem item, int reason) {
        // Clears the byte counter and the cue flag so onCues() can post ActivityActionTask2 13 again.
        this.activity.loadedBytes = 0L;
        this.activity.cuesSeen = false;
        // Recovery is stopped only while recovering is set and the last interaction is more
        // than 6 s old.
        if (this.activity.recovering && System.currentTimeMillis() - this.activity.lastInteraction > 6_000L)
            this.activity.stopRecovery(false);
    }
}
