// Stand-in for the unidentified consumer that f0_2 (tag 3) hands a value to.
package builders;

public interface Acceptor {
    void accept(Object value);
}
