// Stand-in for media3-exoplayer-rtsp's RtspMessageChannel.Sender, as PairDispatchTask (tag 19) uses it.
package rtsp;

import java.io.OutputStream;

public class RtspOutput {
    public OutputStream outputStream;
}
