// Stand-in for media3-exoplayer-rtsp's RtspClient (package-private, not served): only the members PairDispatchTask (tag 18) touches.
package rtsp;

import android.net.Uri;
import android.util.SparseArray;
import builders.HeaderBuilder;
import com.google.common.collect.ImmutableList;
import collect.RtspResponseBuilder;

public class RtspClient {
    public RtspResponseBuilder messageSender;
    public SparseArray pendingRequests;
    public HeaderBuilder sessionInfoListener;
    public KeepAliveTimer keepAliveMonitor;
    public Uri uri;
    public String sessionId, userAgent;
    public int state;
    public long sessionTimeoutMs, pendingSeekPositionUs;
    public Object authUserInfo;
    public boolean receivedAuthRequest;
    public AuthInfo authInfo;
    public PlaybackListener playbackListener;
    public MessageChannel messageChannel;

    public void continueSetup() {}

    public static void dispatchError(RtspClient client, Exception error) {}

    public static class AuthInfo {
        public int scheme;
    }

    public interface PlaybackListener {
        void onPlaybackStarted(long startPositionUs, ImmutableList trackTimingList);
    }

    public interface MessageChannel {
        void send(ImmutableList message);
    }
}
