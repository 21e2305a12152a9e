// Stand-in for transport-runtime's Uploader lambda that reschedules an upload (not served here), as ConnectivityRetryTask fills it.
package a5;

public class l0_2 {
    public Object k, l;
    public int j;

    public l0_2(int kind) {}
}
