// Stand-in for the R8 outline class s (not androidx code) whose f() makes the SurfaceControl.Transaction that DispatchTask.kt (kind 2) applies.
package androidx.lifecycle;

public class s {
    public static Object f() { return null; }
}
