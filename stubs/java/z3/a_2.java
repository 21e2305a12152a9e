// Stand-in for transport-runtime's Clock (not served here), as SchedulerConfig calls it.
package z3;

public interface a_2 {
    long f();
}
