// Stand-in for media3-exoplayer-rtsp's RtspClient.MessageListener's owner, as PairDispatchTask (tag 18) uses it.
package connection;

public class RtspConnection {
    public Object client;

    public void onDescribeResponse(DescribeResponse event) {}

    public void onPauseResponse() {}
}
