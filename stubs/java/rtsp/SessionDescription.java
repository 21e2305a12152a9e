// Stand-in for media3-exoplayer-rtsp's SessionDescription.
package rtsp;

public class SessionDescription {}
