// Stand-in for media3-exoplayer's PlaybackInfo (package-private), as PairDispatchTask (tag 8) reads it.
package player;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

public class PlaybackInfo {
    public Timeline timeline;
    public MediaSource.MediaPeriodId periodId;
    public long requestedPositionUs, positionUs;
}
