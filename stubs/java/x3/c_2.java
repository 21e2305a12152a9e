// Stand-in for transport-runtime's EventStore (not served here), as ConnectivityRetryTask passes it on.
package x3;

public class c_2 {}
