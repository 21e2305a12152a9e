// Stand-in for the Guava multimap inside media3-exoplayer-rtsp's RtspHeaders, as PairDispatchTask (tag 18) reads it.
package collect;

import com.google.common.collect.ImmutableList;
import java.util.Map;

public class HeaderMap {
    public Map map;

    public ImmutableList getAll(String name) { return ImmutableList.of(); }
}
