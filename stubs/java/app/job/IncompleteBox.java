// Stand-in for kotlinx-coroutines' internal IncompleteStateBox, as SuspendRunner reads it.
package app.job;

public class IncompleteBox {
    public PendingState state;
}
