// Stand-in for media3-common's FlagSet, as the ListenerSet copy in app.events uses it.
package flags;

public class EventFlags {}
