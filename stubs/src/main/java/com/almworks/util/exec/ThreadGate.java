// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.exec;

import com.almworks.util.threads.InterruptableRunnable;

import java.awt.EventQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadGate {
  public static final ThreadGate STRAIGHT = new ThreadGate() {
    public void execute(Runnable r) {
      r.run();
    }
  };
  public static final ThreadGate AWT = new ThreadGate() {
    public void execute(Runnable r) {
      if (EventQueue.isDispatchThread())
        r.run();
      else
        EventQueue.invokeLater(r);
    }
  };
  public static final ThreadGate AWT_QUEUED = executor(EventQueue::invokeLater);
  public static final ThreadGate LONG = executor(Executors.newCachedThreadPool(ThreadGate::daemon));
  private static final Map<Object, ThreadGate> KEYED = new ConcurrentHashMap<Object, ThreadGate>();

  public abstract void execute(Runnable r);

  // One background thread for each key.
  public static ThreadGate LONG(Object key) {
    return KEYED.computeIfAbsent(key, k -> executor(Executors.newSingleThreadExecutor(ThreadGate::daemon)));
  }

  public static void executeLong(final InterruptableRunnable r) {
    LONG.execute(() -> {
      try {
        r.run();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    });
  }

  private static ThreadGate executor(final Executor executor) {
    return new ThreadGate() {
      public void execute(Runnable r) {
        executor.execute(r);
      }
    };
  }

  private static Thread daemon(Runnable r) {
    Thread thread = new Thread(r, "long");
    thread.setDaemon(true);
    return thread;
  }
}
