// Stand-in for media3-exoplayer-hls's HlsSampleStreamWrapper (private members), as PairDispatchTask (tag 14) reads it.
package hls;

import builders.HeaderBuilder;

public class SampleStreamWrapper {
    public HeaderBuilder loader;
}
