// Stand-in for work-runtime's WorkerWrapper (its work spec and private result future), as f0_2 (tag 6) and DispatchTask.kt (kind 0) read it.
package app.dispatch;

import concurrent.SettableFuture;

public class RequestHandler {
    public Object payload;
    public SettableFuture resultFuture;
}
