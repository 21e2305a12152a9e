// Stand-in for media3-exoplayer-rtsp's RtspRequest, as PairDispatchTask (tag 18) reads it.
package rtsp;

public class PendingRequest {
    public int method;
    public RtspHeaders headers;
}
