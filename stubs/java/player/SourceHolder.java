// Stand-in for media3-exoplayer's ExoPlayerImpl.MediaSourceHolderSnapshot (private), as PairDispatchTask (tag 8) writes it.
package player;

import androidx.media3.common.Timeline;

public class SourceHolder {
    public Timeline timeline;
}
