/*
 * Receives a listener together with the flags collected for it.
 */
package app.events;

import androidx.media3.common.FlagSet;

public interface EventListener {
  void onEvent(Object receiver, FlagSet flags);
}
