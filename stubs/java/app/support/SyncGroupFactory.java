// Stand-in for the SurfaceSyncGroup constructor call that DispatchTask.kt (kind 2) reaches through an R8 outline.
package app.support;

import android.window.SurfaceSyncGroup;

public class SyncGroupFactory {
    public static SurfaceSyncGroup create() { return null; }
}
