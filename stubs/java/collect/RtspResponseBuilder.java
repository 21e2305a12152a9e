// Stand-in for media3-exoplayer-rtsp's RtspClient.MessageSender, which R8 merged with RtspResponse (status, headers, body), as PairDispatchTask (tag 18) uses it.
package collect;

import android.net.Uri;

public class RtspResponseBuilder {
    public int number;
    public Object first, second;

    public RtspResponseBuilder(int kind) {}

    public Object buildRequest(int method, String sessionId, Object headers, Uri uri) { return null; }

    public void sendRequest(Object request) {}

    public void retryLastRequest() {}
}
