// Stand-in for media3-common's ListenerSet.Event, as the ListenerSet copy in app.events uses it.
package app.events;

public interface EventAction {
    void invoke(Object listener);
}
