// Stand-in for the owner reference of media3-exoplayer-rtsp's RtpDataLoadable callback (not served here), as DispatchTask.kt (kind 3) reads it.
package app.session;

public class SessionHolder {
    public Owner owner;

    // Stand-in for the object whose state DispatchTask.kt (kind 3) reads.
    public static class Owner {
        public Object state;
    }
}
