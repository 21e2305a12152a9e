// Stand-in for transport-runtime's Uploader (not served here): its context, event store, work scheduler and guard, and the upload, as ConnectivityRetryTask uses them.
package transport;

public class Uploader {
    public Object context, eventStore, workScheduler, guard;

    public void upload(TransportContext transportContext, int attempt) {}
}
