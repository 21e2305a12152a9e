// Stand-in for a suspend block compiled as kotlin Function2 (receiver, continuation), as SuspendRunner calls it.
package app.function;

public interface SuspendBlock {
    Object invoke(Object receiver, Object continuation);
}
