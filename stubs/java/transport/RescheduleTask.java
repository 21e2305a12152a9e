// Stand-in for transport-runtime's Uploader lambda that reschedules an upload (not served here), as ConnectivityRetryTask fills it.
package transport;

public class RescheduleTask {
    public Object uploader, transportContext;
    public int attempt;

    public RescheduleTask(int kind) {}
}
