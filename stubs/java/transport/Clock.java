// Stand-in for transport-runtime's Clock (not served here), as SchedulerConfig calls it.
package transport;

public interface Clock {
    long getTime();
}
