// Stand-in for the playlist request that f0_2 (tag 14) reads the URL of.
package image;

import android.net.Uri;

public class ImageRequest {
    public Uri url;
}
