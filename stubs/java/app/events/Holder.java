// Stand-in for the unidentified value holder that PairDispatchTask (tag 3) reads.
package app.events;

public class Holder {
    public Object getValue() { return null; }
}
