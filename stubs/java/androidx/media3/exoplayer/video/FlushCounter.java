// Stand-in for the media3-exoplayer owner of the flush counter (count) that SingleDispatchTask (tag 0) decrements.
package androidx.media3.exoplayer.video;

public class FlushCounter {
    public int count;
}
