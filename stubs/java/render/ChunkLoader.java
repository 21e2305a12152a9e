// Stand-in for the unidentified media3 loader that SingleDispatchTask (tag 7) starts.
package render;

public class ChunkLoader {
    public void load(boolean force) {}
}
