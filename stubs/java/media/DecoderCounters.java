// Stand-in for the media3 Format that f0_2 (tags 1, 9) stores as the player's video or audio format.
package media;

public class DecoderCounters {}
