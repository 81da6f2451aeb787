// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.threads;

import com.almworks.util.exec.ThreadGate;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// Runs its job once through its gate, the delay after the first of any number of requests.
public class Bottleneck {
  private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "bottleneck");
    thread.setDaemon(true);
    return thread;
  });
  private final long myDelay;
  private final ThreadGate myGate;
  private final Runnable myRunnable;
  private final AtomicBoolean myRequested = new AtomicBoolean();

  public Bottleneck(long delay, ThreadGate gate, Runnable runnable) {
    myDelay = delay;
    myGate = gate;
    myRunnable = runnable;
  }

  public void request() {
    if (!myRequested.compareAndSet(false, true))
      return;
    TIMER.schedule(() -> myGate.execute(() -> {
      myRequested.set(false);
      myRunnable.run();
    }), myDelay, TimeUnit.MILLISECONDS);
  }
}
