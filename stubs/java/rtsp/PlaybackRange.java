// Stand-in for media3-exoplayer-rtsp's RtspSessionTiming, as f0_2 (tag 18) uses it.
package rtsp;

public class PlaybackRange {
    public static PlaybackRange DEFAULT;
    public long startTimeMs;

    public static PlaybackRange parse(String range) { return null; }
}
