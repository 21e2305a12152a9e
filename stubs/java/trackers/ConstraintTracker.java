// Stand-in for work-runtime's ConstraintTracker (its private current state), as PairDispatchTask (tag 12) reads it.
package trackers;

public class ConstraintTracker {
    public Object currentState;
}
