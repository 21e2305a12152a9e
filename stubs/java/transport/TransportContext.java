// Stand-in for transport-runtime's TransportContext (not served here), as ConnectivityRetryTask passes it on.
package transport;

public class TransportContext {}
