// Stand-in for media3-exoplayer's ExoPlayerImplInternal.PlaybackInfoUpdate, as PairDispatchTask (tag 8) reads it.
package player;

public class PlaybackInfoUpdate {
    public int operationAcks, discontinuityReason;
    public boolean positionDiscontinuity;
    public Object playbackInfo;
}
