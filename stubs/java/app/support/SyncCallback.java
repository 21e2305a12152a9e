// Stand-in for the empty Runnable that media3-ui's PlayerView passes to SurfaceSyncGroup.add, as DispatchTask.kt (kind 2) builds it.
package app.support;

public class SyncCallback implements Runnable {
    public SyncCallback(int kind) {}

    @Override
    public void run() {}
}
