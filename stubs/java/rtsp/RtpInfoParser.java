// Stand-in for media3-exoplayer-rtsp's RtspTrackTiming.parseTrackTiming, as PairDispatchTask (tag 18) calls it.
package rtsp;

import android.net.Uri;
import com.google.common.collect.ImmutableList;

public class RtpInfoParser {
    public static ImmutableList parse(Uri sessionUri, String rtpInfo) { return ImmutableList.of(); }
}
