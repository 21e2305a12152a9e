// Stand-in for media3-exoplayer-rtsp's RtspMediaSource.RtspUdpUnsupportedTransportException.
package rtsp;

public class UnsupportedTransportException extends Exception {
    public UnsupportedTransportException(String message) { super(message); }
}
