// Stand-in for media3-exoplayer-rtsp's RtspHeaders.Builder (merged with the session-info listener), as PairDispatchTask (tag 18) uses it; PairDispatchTask (tag 14) reads its delegate.
package builders;

import java.util.List;

public class HeaderBuilder {
    public Object delegate;

    public HeaderBuilder(int kind) {}

    public HeaderBuilder(int cSeq, String userAgent, String sessionId) {}

    public void addLines(List lines) {}

    public void reportFailure(String message, Throwable cause) {}
}
