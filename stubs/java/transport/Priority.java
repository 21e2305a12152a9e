// Stand-in for transport-runtime's Priority (not served here), as SchedulerConfig uses it as a map key.
package transport;

public class Priority {}
