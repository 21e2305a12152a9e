// Stand-in for media3-exoplayer's ExoPlayerImpl.ComponentListener (private), as PairDispatchTask (tags 0-2, 4, 9, 10) and SingleDispatchTask (tag 2) read it.
package player;

public class ComponentListener {
    public PlayerImpl player;
}
