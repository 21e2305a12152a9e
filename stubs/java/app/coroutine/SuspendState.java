// Stand-in for kotlin-stdlib's internal CoroutineSingletons.COROUTINE_SUSPENDED, as SuspendRunner reads it.
package app.coroutine;

public class SuspendState {
    public static Object COROUTINE_SUSPENDED;
}
