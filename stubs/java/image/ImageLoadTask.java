// Stand-in for media3-exoplayer-hls's HlsSampleStreamWrapper (private members), as PairDispatchTask (tag 14) reads it.
package image;

import builders.HeaderBuilder;

public class ImageLoadTask {
    public HeaderBuilder loader;
}
