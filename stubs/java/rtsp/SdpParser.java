// Stand-in for media3-exoplayer-rtsp's SessionDescriptionParser, as PairDispatchTask (tag 18) calls it.
package rtsp;

public class SdpParser {
    public static SessionDescription parse(String sdp) { return null; }
}
