// Stand-in for transport-runtime's SchedulerConfig.ConfigValue (not served here): its delta and max allowed delay.
package app.scheduling;

public class SchedulerValues {
    public long delta, maxAllowedDelay;
}
