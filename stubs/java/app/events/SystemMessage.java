// Stand-in for media3-common's SystemHandlerWrapper.SystemMessage, as the ListenerSet copy in app.events uses it.
package app.events;

import android.os.Message;

public class SystemMessage {
    public Message message;

    public void recycle() {}
}
