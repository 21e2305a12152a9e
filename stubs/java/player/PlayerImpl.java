// Stand-in for media3-exoplayer's ExoPlayerImpl (package-private, not served): only the members PairDispatchTask (tags 0-2, 4, 8-10) and SingleDispatchTask (tag 2) touch.
package player;

import androidx.media3.common.Timeline;
import androidx.media3.common.util.ListenerSet;
import java.util.List;

public class PlayerImpl {
    public int pendingOperationAcks, pendingDiscontinuityReason, maskingWindowIndex;
    public boolean pendingDiscontinuity;
    public long maskingWindowPositionMs;
    public PlaybackInfo playbackInfo;
    public List sourceHolders;
    public Timeline.Period period;
    public Object videoSize, videoFormat, audioFormat;
    public ListenerSet listeners;
    public analytics.AnalyticsCollector analyticsCollector;

    /**
     * Empty in this stub, so playbackInfo stays unchanged; ExoPlayerImpl's stores the new info and
     * notifies listeners.
     */
    public void updatePlaybackInfo(PlaybackInfo playbackInfo, int timelineChangeReason, boolean positionDiscontinuity,
            int positionDiscontinuityReason, long discontinuityWindowStartPositionUs, int ignoreMediaItemTransitionReason,
            boolean repeatCurrentMediaItem) {}

    public void setVideoOutput(Object videoOutput) {}
}
