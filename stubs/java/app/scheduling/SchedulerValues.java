// Stand-in for transport-runtime's SchedulerConfig.ConfigValue (not served here): delta (a) and max delay (b).
package app.scheduling;

public class SchedulerValues {
    public long a, b;
}
