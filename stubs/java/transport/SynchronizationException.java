// Stand-in for transport-runtime's SynchronizationException (not served here), as ConnectivityRetryTask catches it.
package transport;

public class SynchronizationException extends RuntimeException {}
