// Stand-in for the Guava list type that the RTSP code of PairDispatchTask (tag 18) uses for messages and RTP-Info.
package collect;

public class RtspMessage {
    public static RtspMessage EMPTY;
}
