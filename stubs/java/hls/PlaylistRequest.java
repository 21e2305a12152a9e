// Stand-in for the playlist request that PairDispatchTask (tag 14) reads the URL of.
package hls;

import android.net.Uri;

public class PlaylistRequest {
    public Uri url;
}
