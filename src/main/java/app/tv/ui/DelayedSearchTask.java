/*
 * Defers a stream start: when run, it hands the stored query, source, force flag and delay to
 * WebBridge.startStream together with a fixed true and 80, so the call can be posted or scheduled
 * now and made later.
 */
package app.tv.ui;

public final class DelayedSearchTask implements Runnable {
    public final long delay;
    public final boolean force;
    public final WebBridge owner;
    public final String query;
    public final String source;

    public DelayedSearchTask(WebBridge webBridge, String query, String source, boolean force, long delay) {
        this.owner = webBridge;
        this.query = query;
        this.source = source;
        this.force = force;
        this.delay = delay;
    }

    @Override
    public final void run() {
        WebBridge.startStream(this.owner, this.query, this.source, this.force, true, this.delay, 80);
    }
}
