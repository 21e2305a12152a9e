/*
 * Wraps a listener together with the flag builder and the state used during event delivery and
 * release.
 */
package app.events;

import androidx.media3.common.FlagSet;

public final class ListenerHolder {

  public final Object listener;
  public FlagSet.Builder buffer;
  public boolean released;
  public boolean pending;

  public ListenerHolder(Object listener) {
    this.listener = listener;
    this.buffer = new FlagSet.Builder();
  }

  /**
   * Equality and hash depend only on the wrapped listener, which makes holders unique within a
   * set.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ListenerHolder that = (ListenerHolder) o;
    return listener.equals(that.listener);
  }

  @Override
  public final int hashCode() {
    return listener.hashCode();
  }
}
