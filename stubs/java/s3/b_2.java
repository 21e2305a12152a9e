// Stand-in for transport-runtime's TransportContext (not served here), as ConnectivityRetryTask passes it on.
package s3;

public class b_2 {}
