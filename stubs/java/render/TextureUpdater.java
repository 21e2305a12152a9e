// Stand-in for the unidentified media3-ui view helper that SingleDispatchTask (tag 8) updates.
package render;

public class TextureUpdater {
    public void update() {}
}
