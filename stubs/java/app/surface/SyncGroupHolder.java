// Stand-in for media3-ui's PlayerView.SurfaceSyncGroupCompatV34 (private), as DispatchTask.kt (kind 2) fills it.
package app.surface;

public class SyncGroupHolder {
    public Object syncGroup;
}
