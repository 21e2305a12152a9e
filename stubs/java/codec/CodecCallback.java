// Stand-in for media3-exoplayer's AsynchronousMediaCodecCallback (package-private), as SingleDispatchTask (tag 12) uses it.
package codec;

public class CodecCallback {
    public Object lock;
    public boolean shutDown;
    public long pendingFlushCount;
    public IllegalStateException pendingException;

    public void flushInternal() {}
}
