// Stand-in for the Guava ImmutableList.Builder that DispatchTask.kt (kind 1) builds the period queue with.
package app.collect;

import java.util.List;

public class RtspMessageBuilder {
    public List build() { return null; }
}
