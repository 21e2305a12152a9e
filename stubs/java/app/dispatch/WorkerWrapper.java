// Stand-in for work-runtime's WorkerWrapper (its work spec and private result future), as PairDispatchTask (tag 6) and DispatchTask.kt (kind 0) read it.
package app.dispatch;

import concurrent.SettableFuture;

public class WorkerWrapper {
    public Object payload;
    public SettableFuture resultFuture;
}
