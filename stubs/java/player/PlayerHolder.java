// Stand-in for media3-exoplayer's ExoPlayerImpl.ComponentListener (private), as f0_2 (tag 4) and k_2 (tag 2) read it.
package player;

public class PlayerHolder {
    public AppState player;
}
