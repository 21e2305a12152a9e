// Stand-in for media3-exoplayer's DefaultAnalyticsCollector (its private queue tracker and event helpers), as PairDispatchTask (tags 1, 2, 9, 10) uses it.
package analytics;

import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import app.analytics.PeriodQueueTracker;

public class ListenerSet {
    public PeriodQueueTracker queueTracker;

    public EventTime generateReadingPeriodEventTime() { return null; }

    public EventTime generateEventTime(MediaPeriodId mediaPeriodId) { return null; }

    public void sendEvent(EventTime eventTime, int eventFlag, Object event) {}
}
