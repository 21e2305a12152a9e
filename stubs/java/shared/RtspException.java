// Stand-in for media3-exoplayer-rtsp's RtspMediaSource.RtspPlaybackException.
package shared;

public class RtspException extends Exception {
    public RtspException(String message) { super(message); }

    public RtspException(Throwable cause) { super(cause); }
}
