// Stand-in for the AttachedSurfaceControl.applyTransactionOnDraw call that DispatchTask.kt (kind 2) reaches through an R8 outline.
package app.helper;

public class SurfaceHelper {
    public static void applyTransaction(Object rootSurfaceControl, Object transaction) {}
}
