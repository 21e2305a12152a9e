// Stand-in for media3-exoplayer-rtsp's RtspHeaders, as PairDispatchTask (tag 18) uses it.
package rtsp;

import builders.HeaderBuilder;
import collect.HeaderMap;

public class RtspHeaders {
    public HeaderMap headerMap;

    public RtspHeaders(HeaderBuilder builder) {}

    public String get(String name) { return null; }

    public static String toStandardCase(String name) { return name; }
}
