// Stand-in for kotlinx-coroutines' internal JobSupportKt.COMPLETING_WAITING_CHILDREN, as SuspendRunner reads it.
package app.job;

public class JobStateMarkers {
    public static Object WAITING_FOR_CHILDREN;
}
