// Stand-in for media3-exoplayer's ExoPlayerImpl (package-private, not served): only the members f0_2 (tags 4, 8) and k_2 (tag 2) touch.
package player;

import androidx.media3.common.Timeline;
import java.util.List;

public class AppState {
    public int pendingOperationAcks, pendingDiscontinuityReason, maskingWindowIndex;
    public boolean pendingDiscontinuity;
    public long maskingWindowPositionMs;
    public PeriodInfo playbackInfo;
    public List sourceHolders;
    public Timeline.Period period;

    public void updatePlaybackInfo(PeriodInfo playbackInfo, int timelineChangeReason, boolean positionDiscontinuity,
            int positionDiscontinuityReason, long discontinuityWindowStartPositionUs, int ignoreMediaItemTransitionReason,
            boolean repeatCurrentMediaItem) {}

    public void setVideoOutput(Object videoOutput) {}
}
