// Stand-in for media3-exoplayer's DecoderCounters, on which f0_2 (tags 2, 10) synchronizes.
package player;

public class PlayerLock {}
