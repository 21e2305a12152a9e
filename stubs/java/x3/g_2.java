// Stand-in for transport-runtime's SynchronizationGuard.runCriticalSection (not served here), as ConnectivityRetryTask calls it.
package x3;

public interface g_2 {
    Object j(Object criticalSection);
}
