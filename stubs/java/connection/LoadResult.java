// Stand-in for work-runtime's WorkGenerationalId as the Processor copy in PairDispatchTask (tag 5) and DispatchTask.kt (kind 0) uses it.
package connection;

public class LoadResult {
    public Object key;
}
