/*
 * Counts what the player loads and drops, writing the totals into fields of the activity passed to
 * the constructor. Completed media loads add to a running byte total and to a deque of timestamped
 * samples that is trimmed on each insert; dropped video frames add to a frame counter. The error
 * and cancel callbacks record nothing.
 */
package app.tv.ui;

import android.os.SystemClock;

import com.milavan.tv.MainActivity;

import java.io.IOException;

import androidx.media3.common.C;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adds loaded bytes to activity.loadedBytes and keeps a 15-second history of [elapsedRealtime,
 * bytes] samples.
 */
public final class LoadStatsListener implements AnalyticsListener {
    public final MainActivity activity;

    public LoadStatsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // Only loads whose mediaLoadData.dataType is C.DATA_TYPE_MEDIA are counted.
        if (mediaLoadData.dataType == C.DATA_TYPE_MEDIA) {
            MainActivity activity = this.activity;
            long bytes = loadEventInfo.bytesLoaded;
            // This total keeps growing until PlayerEventListener.onMediaItemTransition resets it.
            activity.loadedBytes += bytes;
            // The deque itself is the lock, so any reader of loadSamples must synchronize on it to
            // see a consistent window.
            synchronized (activity.loadSamples) {
                long now = SystemClock.elapsedRealtime();
                // Each sample is a two-element array, with the time at index 0 and the byte count
                // at index 1; trimming reads index 0. Example: with samples at 1000 and 17000 ms,
                // the first is 16000 ms old and is removed.
                activity.loadSamples.addLast(new long[]{now, bytes});

                // drop samples older than 15 seconds
                while ((!activity.loadSamples.isEmpty())
                        && now - CollectionsKt.first(activity.loadSamples)[0] > 15_000L)
                    activity.loadSamples.removeFirst();

            }

        }
    }

    @Override
    public final void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Intrinsics.checkNotNullParameter(error, "err");
    }

    @Override
    public final void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public final void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Accumulates across calls; nothing here resets it.
        activity.droppedFrames += droppedFrames;
    }
}
