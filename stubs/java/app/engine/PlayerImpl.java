// Stand-in for the media3 Player that DispatchTask.kt (kind 1) reads the current timeline of.
package app.engine;

public class PlayerImpl {
    public Object now() { return null; }
}
