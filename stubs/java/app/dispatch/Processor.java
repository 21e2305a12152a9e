// Stand-in for work-runtime's Processor (its private lock, listeners and work map), as PairDispatchTask (tag 5) and DispatchTask.kt (kind 0) use it.
package app.dispatch;

import androidx.work.impl.ExecutionListener;
import java.util.ArrayList;

public class Processor {
    public Object lock;
    public ArrayList<ExecutionListener> listeners;

    public Object find(Object key) { return null; }

    public void remove(Object key) {}
}
