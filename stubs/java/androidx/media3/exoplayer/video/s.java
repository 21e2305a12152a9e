// Stand-in for the media3-exoplayer owner of the flush counter (m) that SingleDispatchTask (tag 0) decrements.
package androidx.media3.exoplayer.video;

public class s {
    public int m;
}
