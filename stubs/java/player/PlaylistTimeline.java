// Stand-in for media3-exoplayer's PlaylistTimeline (package-private), as PairDispatchTask (tag 8) reads it.
package player;

import androidx.media3.common.Timeline;

public abstract class PlaylistTimeline extends Timeline {
    public Timeline[] timelines;
}
