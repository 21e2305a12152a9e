/*
 * Queues player events and delivers them to registered listeners on the thread of the handler's
 * looper. queueEvent wraps each event in a DispatchTask over a snapshot of the current listener
 * holders. flushQueue then moves pending tasks into the immediate queue and runs them. release
 * flushes each listener's collected flags once through the EventListener callback and then stops
 * all further delivery.
 */
package app.events;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.ListenerSet;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

public final class EventDispatcher {

  public final Object lock;

  /**
   * Holders compare equal by their wrapped listener, so adding the same listener twice keeps one
   * entry.
   */
  public final CopyOnWriteArraySet<ListenerHolder> listeners;
  public final boolean checkThread;
  public final SystemHandler handler;
  public final EventListener callback;
  public final Clock clock;
  /**
   * Tasks currently being run by flushQueue; tasks queued but not yet flushed wait in
   * pendingQueue.
   */
  public final ArrayDeque<Runnable> immediateQueue;
  public final ArrayDeque<Runnable> pendingQueue;
  public boolean released;

  public EventDispatcher(
      Looper looper,
      Clock clock,
      EventListener callback) {
    // This constructor always enables the wrong-thread check.
    this(new CopyOnWriteArraySet<>(), looper, clock, callback, true);
  }

  public EventDispatcher(
      CopyOnWriteArraySet<ListenerHolder> listeners,
      Looper looper,
      Clock clock,
      EventListener callback,
      boolean throwsWhenUsingWrongThread) {
    this.clock = clock;
    this.listeners = listeners;
    this.callback = callback;
    lock = new Object();
    immediateQueue = new ArrayDeque<>();
    pendingQueue = new ArrayDeque<>();
    HandlerCallback handlerCallback = new HandlerCallback(this);

    // The clock must also implement ClockFactory, or this cast throws.
    handler = ((ClockFactory)clock).createHandler(looper, handlerCallback);
    checkThread = throwsWhenUsingWrongThread;
  }

  /**
   * Adds a listener to this dispatcher. The dispatcher holds a strong reference to the
   * {@code listener}.
   *
   * <p>Adding a listener equal to one already added has no effect. After {@link #release()}
   * the call is ignored.
   *
   * @param listener The listener to be added.
   */
  public void addListener(Object listener) {
    Objects.requireNonNull(listener);

    synchronized (lock) {
      if (released) {
        return;
      }
      listeners.add(new ListenerHolder(listener));
    }
  }

  public void flushQueue() {
    assertThread();
    if (pendingQueue.isEmpty()) {
      return;
    }
    // Posts a message with what 1 at the front of the queue, unless one is already waiting.
    if (!handler.platformHandler.hasMessages(1)) {
      SystemHandler dispatcher = handler;
      SystemMessage message = SystemHandler.obtainSystemMessage();
      message.message = dispatcher.platformHandler.obtainMessage(1);
      Handler target = dispatcher.platformHandler;
      target.sendMessageAtFrontOfQueue(message.message);
      message.recycle();
    }

    boolean needsScheduling = immediateQueue.isEmpty();
    immediateQueue.addAll(pendingQueue);
    pendingQueue.clear();

    // A non-empty immediate queue means an outer flushQueue call is still looping, so it will also
    // run the tasks just appended.
    if (!needsScheduling) {
      return;
    }
    while (!immediateQueue.isEmpty()) {
      // The head task is removed only after it runs, which keeps the queue non-empty during a
      // nested flushQueue call so that call returns early.
      immediateQueue.peekFirst().run();
      immediateQueue.removeFirst();
    }
  }

  public void queueEvent(int eventFlag, ListenerSet.Event event) {
    assertThread();
    // Later additions do not reach this event, but the holders are shared objects, so release
    // still marks them as skipped.
    CopyOnWriteArraySet<ListenerHolder> listenersSnapshot = new CopyOnWriteArraySet<>(listeners);
    pendingQueue.add(
        new DispatchTask(listenersSnapshot, eventFlag, event, 0));
  }

  public void release() {
    assertThread();
    synchronized (lock) {
      released = true;
    }

    // Each pending holder receives its accumulated flags in one final callback before the set is
    // cleared.
    for (ListenerHolder listenerHolder : listeners) {
      EventListener callback = this.callback;
      listenerHolder.released = true;
      if (listenerHolder.pending) {
        listenerHolder.pending = false;
        callback.onEvent(listenerHolder.listener, listenerHolder.buffer.build());
      }
    }
    listeners.clear();
  }

  public void queueAndFlush(int eventFlag, ListenerSet.Event event) {
    queueEvent(eventFlag, event);
    flushQueue();
  }

  public void assertThread() {
    if (checkThread) {
      Assertions.checkState(Thread.currentThread() == handler.platformHandler.getLooper().getThread());
    }
  }
}
