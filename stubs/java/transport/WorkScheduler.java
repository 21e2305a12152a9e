// Stand-in for transport-runtime's WorkScheduler (not served here), as ConnectivityRetryTask calls it.
package transport;

public class WorkScheduler {
    public void schedule(TransportContext transportContext, int attempt, boolean force) {}
}
