// Stand-in for work-runtime's WorkForegroundRunnable's lambda state, as PairDispatchTask (tag 13) reads it.
package tasks;

import androidx.work.ListenableWorker;
import concurrent.SettableFuture;

public class FutureTask {
    public SettableFuture future;
    public ListenableWorker worker;
}
