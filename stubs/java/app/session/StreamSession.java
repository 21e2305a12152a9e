// Stand-in for media3-exoplayer-rtsp's RtpDataChannel (not served here), as DispatchTask.kt (kind 3) reads it.
package app.session;

public class StreamSession {
    public Object pendingFrame() { return null; }

    public Object frameId() { return null; }
}
