// Stand-in for media3-common's Assertions.checkState under the name DispatchTask.kt (kind 2) calls.
package app.check;

public class Checks {
    public static void checkState(boolean expression) {}
}
