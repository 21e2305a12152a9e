// Stand-in for media3-exoplayer-rtsp's RtspMessageUtil.RtspSessionHeader, as PairDispatchTask (tag 18) reads it.
package shared;

public class SessionInfo {
    public Object value;
    public long timeoutMs;
}
