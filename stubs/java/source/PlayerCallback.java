// Stand-in for the unidentified callback that PairDispatchTask (tag 21) calls.
package source;

import metadata.Metadata2;

public interface PlayerCallback {
    void handle(Metadata2 value);
}
