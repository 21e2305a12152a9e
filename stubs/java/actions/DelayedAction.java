// Stand-in for the R8-merged lambda class that media3-exoplayer's DefaultAnalyticsCollector sends for a disabled video renderer, as PairDispatchTask (tag 2) builds it.
package actions;

public class DelayedAction {
    public DelayedAction(Object eventTime, Object counters, int kind) {}
}
