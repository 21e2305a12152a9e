// Stand-in for media3-exoplayer's DefaultAudioSink (its private skipped-silence count and listener), as SingleDispatchTask (tag 5) uses it.
package audio;

public class AudioOutput {
    public long elapsedUs;
    public Listener listener;

    // Stand-in for the sink's listener, as SingleDispatchTask (tag 5) calls it.
    public interface Listener {
        void onThreshold();
    }
}
