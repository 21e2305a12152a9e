// Stand-in for media3-common's Clock.createHandler, as the ListenerSet copy in app.events uses it.
package app.events;

import android.os.Looper;

public interface ClockFactory {
    SystemHandler createHandler(Looper looper, HandlerCallback callback);
}
