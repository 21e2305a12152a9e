// Stand-in for transport-runtime's SynchronizationGuard.runCriticalSection (not served here), as ConnectivityRetryTask calls it.
package transport;

public interface SynchronizationGuard {
    Object runCriticalSection(Object criticalSection);
}
