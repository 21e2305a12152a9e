// Stand-in for media3-exoplayer-rtsp's RtspMessageUtil, as PairDispatchTask (tag 18) uses it.
package rtsp;

import android.net.Uri;
import com.google.common.collect.ImmutableList;
import java.util.regex.Pattern;
import shared.SessionInfo;

public class RtspUtil {
    public static Pattern STATUS_LINE_PATTERN, REQUEST_LINE_PATTERN;
    public static String CRLF;

    public static ImmutableList<Integer> parsePublicHeader(String header) { return ImmutableList.of(); }

    public static Uri removeUserInfo(Uri uri) { return uri; }

    public static Object parseUserInfo(Uri uri) { return null; }

    public static RtspClient.AuthInfo parseWwwAuthenticateHeader(String header) { return null; }

    public static String toMethodString(int method) { return null; }

    public static SessionInfo parseSessionHeader(String header) { return null; }

    public static int parseMethod(String method) { return 0; }
}
