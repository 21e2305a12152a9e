// Stand-in for the unidentified callback that f0_2 (tag 21) calls.
package source;

import metadata.Metadata2;

public interface PlayerCallback {
    void handle(Metadata2 value);
}
