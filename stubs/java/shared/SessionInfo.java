// Stand-in for media3-exoplayer-rtsp's RtspMessageUtil.RtspSessionHeader, as f0_2 (tag 18) reads it.
package shared;

public class SessionInfo {
    public Object value;
    public long timeoutMs;
}
