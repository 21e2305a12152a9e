/*
 * Pairs a clock with per-priority delay settings and computes retry delays that grow by powers of
 * three with the attempt number; equality, hashing and the text form all use both fields.
 */
package app.scheduling;

import java.util.HashMap;

import transport.Clock;
import transport.Priority;

public final class SchedulerConfig {
    public final Clock clock;
    public final HashMap values;

    public SchedulerConfig(Clock clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    /**
     * Example: baseDelay 1000, attempt 3 gives exponent 2 and factor ln10000/ln2000 ≈ 1.21, so
     * 9*1000*1.21 ≈ 10906. The result is never below the time left until eventTime and never above
     * value.maxAllowedDelay.
     */
    public final long computeDelay(Priority priority, long eventTime, int attempt) {
        // Time left until eventTime, which is negative once eventTime has passed.
        long elapsed = eventTime - clock.getTime();
        // priority must have an entry in values, or value.delta throws.
        SchedulerValues value = (SchedulerValues) values.get(priority);
        long baseDelay = value.delta;
        int exponent = attempt - 1;
        // Base is at least 2. Attempt 1 makes base*exponent 0, whose log is negative infinity, so
        // the ratio is -0.0, factor becomes 1 and the delay is just baseDelay before clamping.
        long base = baseDelay > 1 ? baseDelay : 2;
        double factor = Math.max(1.0, Math.log(10000.0) / Math.log(base * exponent));
        return Math.min(Math.max((long) (Math.pow(3.0, exponent) * baseDelay * factor), elapsed), value.maxAllowedDelay);
    }

    @Override
    public final boolean equals(Object o) {
        if (o != this) {
            if ((o instanceof SchedulerConfig)) {
                SchedulerConfig other = (SchedulerConfig) o;
                if (clock.equals(other.clock) && values.equals(other.values)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 0xf4243 is 1000003 in decimal, the same multiplier; int overflow wraps silently.
        return (clock.hashCode() ^ 0xf4243) * 1000003 ^ values.hashCode();
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + clock + ", values=" + values + "}";
    }
}
