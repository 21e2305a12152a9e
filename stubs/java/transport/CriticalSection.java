// Stand-in for the transport-runtime critical section that ConnectivityRetryTask builds around the event store (not served here).
package transport;

public class CriticalSection {
    public CriticalSection(int kind, Object target) {}
}
