// Stand-in for media3-exoplayer-rtsp's RtspSessionTiming, as PairDispatchTask (tag 18) uses it.
package rtsp;

public class PlaybackRange {
    public static PlaybackRange DEFAULT;
    public long startTimeMs;

    public static PlaybackRange parse(String range) { return null; }
}
