// Stand-in for media3-exoplayer's DefaultAnalyticsCollector (its private members and event helpers), as PairDispatchTask (tags 1, 2, 9, 10), SingleDispatchTask (tag 4) and DispatchTask.kt (kind 1) use it.
package analytics;

import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.common.util.ListenerSet;
import app.analytics.PeriodQueueTracker;

public class AnalyticsCollector {
    public ListenerSet listeners;
    public PeriodQueueTracker queueTracker;
    public Object appState;

    public EventTime currentEventTime() { return null; }

    public EventTime generateReadingPeriodEventTime() { return null; }

    public EventTime generateEventTime(MediaPeriodId mediaPeriodId) { return null; }

    public void sendEvent(EventTime eventTime, int eventFlag, Object event) {}
}
