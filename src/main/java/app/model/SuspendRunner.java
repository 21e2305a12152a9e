package app.model;

import app.coroutine.SuspendState;
import app.function.SuspendBlock;
import app.job.FailedResult;
import app.job.IncompleteBox;
import app.job.JobStateMarkers;
import app.job.PendingState;
import app.scope.ScopedTask;

public abstract class SuspendRunner {

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Runs the block with the controller as receiver and completes the coroutine with its result.
     * Returns the suspension marker when the block suspends or the coroutine still waits, throws the
     * failure cause, or returns the final state.
     */
    public static final Object runCatchingSuspend(ScopedTask coroutine, ScopedTask controller, SuspendBlock block) {
        try {
            Object result;
            try {
                // An exception from the block becomes a failed result, so the coroutine is
                // completed with the failure instead of the exception escaping here.
                result = block.invoke(controller, coroutine);
            } catch (Throwable e) {
                result = new FailedResult(e, false);
            }

            if (result != SuspendState.COROUTINE_SUSPENDED) {
                Object state = coroutine.complete(result);
                // A coroutine still waiting for children is reported to the caller as suspended.
                if (state != JobStateMarkers.WAITING_FOR_CHILDREN) {
                    if (state instanceof FailedResult) {
                        // The failure cause is thrown to the caller, including one caught from the
                        // block above.
                        throw ((FailedResult) state).cause;
                    } else {
                        // A boxed incomplete state is unwrapped to its inner state when that state
                        // is non-null.
                        if (state instanceof IncompleteBox) {
                            PendingState pending = ((IncompleteBox) state).state;
                            if (pending != null) {
                                return pending;
                            }
                        }

                        return state;
                    }
                } else {
                    return SuspendState.COROUTINE_SUSPENDED;
                }
            } else {
                return SuspendState.COROUTINE_SUSPENDED;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
}
