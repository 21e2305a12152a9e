// Stand-in for media3-exoplayer's AudioRendererEventListener.EventDispatcher (its private listener), as PairDispatchTask (tags 9, 10) reads it.
package events;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;

public class AudioEventDispatcher {
    public AudioRendererEventListener listener;
}
