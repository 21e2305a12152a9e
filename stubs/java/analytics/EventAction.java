// Stand-in for the R8-merged lambda class of media3-exoplayer's DefaultAnalyticsCollector events, as SingleDispatchTask (tag 4) builds it.
package analytics;

public class EventAction {
    public EventAction(int kind) {}
}
