// Stand-in for work-runtime's ExecutionListener, as PairDispatchTask (tag 5) and DispatchTask.kt (kind 0) call it.
package app.dispatch;

import connection.LoadResult;

public interface ManagerListener {
    void onExecuted(LoadResult id, boolean needsReschedule);

    void onResult(LoadResult id, boolean needsReschedule);
}
