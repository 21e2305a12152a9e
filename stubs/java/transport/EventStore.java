// Stand-in for transport-runtime's EventStore (not served here), as ConnectivityRetryTask passes it on.
package transport;

public class EventStore {}
