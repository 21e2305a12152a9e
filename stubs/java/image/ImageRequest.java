// Stand-in for the playlist request that PairDispatchTask (tag 14) reads the URL of.
package image;

import android.net.Uri;

public class ImageRequest {
    public Uri url;
}
