// Stand-in for the Guava map factory that the RTSP code of PairDispatchTask (tag 18) uses for request headers.
package collect;

public class HeaderArrays {
    public static Object create(int size, Object[] keysAndValues, Object builder) { return null; }
}
