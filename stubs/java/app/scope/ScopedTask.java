// Stand-in for kotlinx-coroutines' ScopeCoroutine (its internal makeCompletingOnce), as SuspendRunner calls it.
package app.scope;

public interface ScopedTask {
    Object complete(Object proposedUpdate);
}
