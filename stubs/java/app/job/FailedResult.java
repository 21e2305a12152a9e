// Stand-in for kotlinx-coroutines' internal CompletedExceptionally, as SuspendRunner uses it.
package app.job;

public class FailedResult {
    public Throwable cause;

    public FailedResult(Throwable cause, boolean handled) { this.cause = cause; }
}
