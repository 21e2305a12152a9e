// Stand-in for media3-exoplayer's VideoRendererEventListener.EventDispatcher (its private listener), as PairDispatchTask (tags 0-2) reads it.
package androidx.media3.exoplayer.video;

public class VideoEventDispatcher {
    public VideoRendererEventListener listener;
}
