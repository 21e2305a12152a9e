// Stand-in for the media3 Format that PairDispatchTask (tags 1, 9) stores as the player's video or audio format.
package media;

public class DecoderCounters {}
