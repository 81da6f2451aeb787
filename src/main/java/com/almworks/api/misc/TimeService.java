package com.almworks.api.misc;

import com.almworks.util.exec.ThreadGate;
import com.almworks.util.threads.Computable;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Runs jobs at given instants.
 */
public class TimeService {
  private final ScheduledExecutorService myTimer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "TimeService");
    thread.setDaemon(true);
    return thread;
  });

  // At the instant (ms since the epoch), runs the procedure through the gate; cancelled when life ends.
  public Future<?> invokeOn(Lifespan life, long time, final ThreadGate gate, final Computable<?> procedure) {
    final Future<?> future = myTimer.schedule(() -> gate.execute(procedure::compute), time - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    life.add(new Detach() {
      protected void doDetach() {
        future.cancel(false);
      }
    });
    return future;
  }
}
