// Stand-in for the Guava Joiner that the RTSP code of PairDispatchTask (tag 18) uses to join a message body.
package metadata;

import java.util.List;

public class MessageParser {
    public MessageParser(int kind, String separator) {}

    public String join(List parts) { return null; }
}
