// Stand-in for media3-exoplayer's DecoderCounters, on which PairDispatchTask (tags 2, 10) synchronizes.
package player;

public class PlayerLock {}
