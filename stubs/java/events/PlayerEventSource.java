// Stand-in for media3-exoplayer's AudioRendererEventListener, as PairDispatchTask (tags 9, 10) casts it to the player's listener.
package events;

public interface PlayerEventSource {}
