// Stand-in for media3-exoplayer's AnalyticsListener.EventTime, as PairDispatchTask (tag 2) passes it on.
package analytics;

public class EventTime {}
