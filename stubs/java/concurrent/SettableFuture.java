// Stand-in for work-runtime's SettableFuture (its private value), as PairDispatchTask (tags 6, 13) uses it.
package concurrent;

public class SettableFuture {
    public Object value;

    public boolean setFuture(Object future) { return false; }

    public boolean cancel(boolean mayInterruptIfRunning) { return false; }
}
