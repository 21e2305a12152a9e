// Stand-in for the R8-merged lambda class that media3-exoplayer's ExoPlayerImpl sends for a new video size, as PairDispatchTask (tag 0) builds it.
package player;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.VideoSize;

public class VideoSizeEvent implements ListenerSet.Event {
    public VideoSizeEvent(VideoSize videoSize) {}

    @Override
    public void invoke(Object listener) {}
}
