package app.tv.ui;

import android.os.SystemClock;

import com.milavan.tv.MainActivity;

import java.io.IOException;

/**
 * Adds loaded bytes to activity.bandwidthBps and keeps a 15-second history of [elapsedRealtime,
 * bytes] samples.
 */
public final class LoadStatsListener implements h0.b_2 {
    public final MainActivity activity;

    public LoadStatsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void j(h0.a_2 eventTime, w0.s loadEventInfo, t0.g_2 mediaLoadData) {
        // Only loads whose mediaLoadData.j is 1 are counted.
        if (mediaLoadData.j == 1) {
            MainActivity activity = this.activity;
            long bytes = loadEventInfo.b;
            // This total keeps growing until PlayerEventListener.u resets it.
            activity.bandwidthBps += bytes;
            synchronized (activity.history) {
                long now = SystemClock.elapsedRealtime();
                // Samples are appended in time order, so pruning from the front can stop at the
                // first one inside the window: at now = 20000 a sample from 4000 is dropped, one
                // from 5000 is kept.
                activity.history.addLast(new long[]{now, bytes});

                // drop samples older than 15 seconds
                while ((!activity.history.isEmpty())
                        && now - ((long[]) z5.h_2.j(activity.history))[0] > 15_000L)
                    activity.history.removeFirst();

            }

        }
    }

    @Override
    public final void g(h0.a_2 eventTime, w0.s loadEventInfo, t0.g_2 mediaLoadData, IOException error) {
        m6.Intrinsics.e(error, "err");
    }

    @Override
    public final void e(h0.a_2 eventTime, w0.s loadEventInfo, t0.g_2 mediaLoadData) {
    }

    @Override
    public final void k(h0.a_2 eventTime, int totalBytesLoaded) {
        activity.bufferedPositionMs += totalBytesLoaded;
    }
}
