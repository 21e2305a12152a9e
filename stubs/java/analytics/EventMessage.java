// Stand-in for the R8-merged lambda class of media3-exoplayer's DefaultAnalyticsCollector events, as PairDispatchTask (tags 1, 9, 10) builds it.
package analytics;

public class EventMessage {
    public EventMessage(int kind) {}
}
