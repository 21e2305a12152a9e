// Stand-in for media3-common's SystemHandlerWrapper (its private handler), as the ListenerSet copy in app.events uses it.
package app.events;

import android.os.Handler;

public class SystemHandler {
    public Handler platformHandler;

    public static SystemMessage obtainSystemMessage() { return null; }
}
