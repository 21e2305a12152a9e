// Stand-in for media3-exoplayer-hls's DefaultHlsPlaylistTracker (its private playlist bundles), as PairDispatchTask (tag 14) reads it.
package hls;

import java.util.Map;

public class PlaylistTracker {
    public Cache cache;

    // Stand-in for the tracker's map of playlist bundles.
    public static class Cache {
        public Map entries;
    }
}
