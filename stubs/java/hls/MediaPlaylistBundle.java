// Stand-in for media3-exoplayer-hls's DefaultHlsPlaylistTracker.MediaPlaylistBundle (private), as PairDispatchTask (tags 14, 16) uses it.
package hls;

import android.net.Uri;

public class MediaPlaylistBundle {
    public boolean loadPending;

    public void loadNow(Uri playlistUri) {}

    public void refresh(boolean allowDeltaUpdates) {}
}
