// Stand-in for media3-common's FlagSet.Builder, as the ListenerSet copy in app.events uses it.
package builders;

import flags.EventFlags;

public class FlagsBuilder {
    public void add(int flag) {}

    public EventFlags build() { return null; }
}
