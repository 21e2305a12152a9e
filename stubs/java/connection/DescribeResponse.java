// Stand-in for media3-exoplayer-rtsp's RtspDescribeResponse, as PairDispatchTask (tag 18) fills it.
package connection;

import rtsp.RtspHeaders;
import rtsp.SessionDescription;

public class DescribeResponse {
    public RtspHeaders headers;
    public SessionDescription description;

    public DescribeResponse(int kind) {}
}
