// Stand-in for the unidentified media3 loader that k_2 (tag 7) starts.
package render;

public class ChunkLoader {
    public void load(boolean force) {}
}
