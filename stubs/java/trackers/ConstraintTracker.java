// Stand-in for work-runtime's ConstraintTracker (its private current state), as f0_2 (tag 12) reads it.
package trackers;

public class ConstraintTracker {
    public Object currentState;
}
