// Stand-in for work-runtime's ConstraintListener, as PairDispatchTask (tag 12) calls it.
package constraints;

public interface ConstraintListener {
    void onConstraintChanged(Object newValue);
}
