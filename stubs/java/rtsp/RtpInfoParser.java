// Stand-in for media3-exoplayer-rtsp's RtspTrackTiming.parseTrackTiming, as PairDispatchTask (tag 18) calls it.
package rtsp;

import android.net.Uri;
import collect.RtspMessage;

public class RtpInfoParser {
    public static RtspMessage parse(Uri sessionUri, String rtpInfo) { return null; }
}
