// Stand-in for the Guava ImmutableList that R8 merged into the RTSP code of PairDispatchTask (tag 18): only what PairDispatchTask touches.
package collect;

import java.util.ArrayList;

public class ImmutableList extends ArrayList<Object> {
    public static ListType EMPTY_ITERATOR;

    public static ImmutableList copyOf(Object elements) { return new ImmutableList(); }
}
