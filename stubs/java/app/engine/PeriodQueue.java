// Stand-in for media3-exoplayer's MediaPeriodQueue (its private analytics collector), as DispatchTask.kt (kind 1) reads it.
package app.engine;

import analytics.AnalyticsCollector;

public class PeriodQueue {
    public AnalyticsCollector analyticsCollector;
}
