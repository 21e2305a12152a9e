// Stand-in for the transport-runtime critical section that ConnectivityRetryTask builds around the event store (not served here).
package t;

public class j_2 {
    public j_2(int kind, Object target) {}
}
