package app.tv.ui;

/**
 * Starts the stream that StreamResolver resolved, on the UI thread. Defaults 80 keep the start
 * position, as DelayedSearchTask does.
 */
public final class DeferredCallTask implements Runnable {
    public final WebBridge bridge;
    public final String url;
    public final String userAgent;
    public final boolean live;
    public final boolean hls;
    public final long position;

    public DeferredCallTask(WebBridge bridge, String url, String userAgent, boolean live, boolean hls, long position) {
        this.bridge = bridge;
        this.url = url;
        this.userAgent = userAgent;
        this.live = live;
        this.hls = hls;
        this.position = position;
    }

    @Override
    public final void run() {
        WebBridge.startStream(bridge, url, userAgent, live, hls, position, 80);
    }
}
