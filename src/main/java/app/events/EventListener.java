package app.events;

import flags.EventFlags;

/**
 * Receives each listener with the flags recorded for it while it was pending.
 */
public interface EventListener {
  void onEvent(Object receiver, EventFlags flags);
}
