// Stand-in for transport-runtime's SynchronizationException (not served here), as ConnectivityRetryTask catches it.
package y3;

public class a_2 extends RuntimeException {}
