// Stand-in for media3-exoplayer's DefaultAnalyticsCollector.MediaPeriodQueueTracker (private), as DispatchTask.kt (kind 1) and PairDispatchTask (tags 2, 10) use it.
package app.analytics;

public class PeriodQueueTracker {
    public Object buffer, first, last, current, seed, playingPeriodId;

    public static Object create(Object player, Object queue, Object playingPeriod, Object period) { return null; }

    public void update(Object timeline) {}
}
