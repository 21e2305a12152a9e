// Stand-in for the media3-exoplayer-rtsp period state (not served here) that DispatchTask.kt (kind 3) updates.
package app.session;

import java.util.Map;

public class SessionState {
    public Context context;
    public String address;

    // Stand-in for the state's owner, as DispatchTask.kt (kind 3) uses it.
    public static class Context {
        public Client client;
        public boolean dirty;

        public void refresh() {}
    }

    // Stand-in for the owner's client and its registry of frames.
    public static class Client {
        public Registry registry;
    }

    public static class Registry {
        public Map frames;
    }
}
