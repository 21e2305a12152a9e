// Stand-in for the guard type of transport-runtime's Uploader (not served here), as ConnectivityRetryTask casts it to x3.g_2.
package y3;

public interface c_2 {}
