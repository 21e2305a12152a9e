// Stand-in for media3-exoplayer's DefaultAnalyticsCollector (its private members), as SingleDispatchTask (tag 4) and DispatchTask.kt (kind 1) use it.
package analytics;

import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.common.util.ListenerSet;
import app.analytics.PeriodQueueTracker;

public class EventCollector {
    public ListenerSet listeners;
    public PeriodQueueTracker tracker;
    public Object appState;

    public EventTime currentEventTime() { return null; }

    public void sendEvent(EventTime eventTime, int eventFlag, Object event) {}
}
