// Stand-in for the unidentified consumer that PairDispatchTask (tag 3) hands a value to.
package builders;

public interface Acceptor {
    void accept(Object value);
}
