// Stand-in for media3-common's Clock, as the ListenerSet copy in app.events uses it.
package app.events;

public class Colors {}
