// Stand-in for media3-common's ListenerSet handler callback (ListenerSet::handleMessage), as the ListenerSet copy in app.events uses it.
package app.events;

public class HandlerCallback {
    public HandlerCallback(Object dispatcher) {}
}
