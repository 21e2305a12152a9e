// Stand-in for media3-exoplayer's VideoRendererEventListener, as PairDispatchTask (tags 0-2) casts it to the player's listener.
package androidx.media3.exoplayer.video;

public interface j0_2 {}
