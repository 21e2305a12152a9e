// Stand-in for media3-exoplayer-rtsp's RtspClient.KeepAliveMonitor, as PairDispatchTask (tag 18) uses it.
package rtsp;

import android.os.Handler;

public class KeepAliveTimer implements Runnable {
    public boolean started;
    public Handler handler;

    public KeepAliveTimer(RtspClient client, long intervalMs) {}

    @Override
    public void run() {}
}
