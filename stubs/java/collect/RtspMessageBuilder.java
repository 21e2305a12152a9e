// Stand-in for the Guava list builder that the RTSP code of PairDispatchTask (tag 18) uses to build a reply.
package collect;

public class RtspMessageBuilder {
    public RtspMessageBuilder(int capacity) {}

    public void add(String line) {}

    public RtspMessage build() { return null; }
}
