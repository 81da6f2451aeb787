// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.model;

import com.almworks.util.exec.ThreadGate;
import org.almworks.util.detach.DetachComposite;

import java.util.concurrent.atomic.AtomicBoolean;

public class ModelUtils {
  // Runs the runnable once, when (or if already) the model is true.
  public static void whenTrue(ScalarModel<Boolean> model, ThreadGate gate, final Runnable runnable) {
    final DetachComposite life = new DetachComposite();
    final AtomicBoolean done = new AtomicBoolean();
    model.addListener(life, gate, new ScalarModel.Consumer<Boolean>() {
      public void onScalarChanged(ScalarModelEvent<Boolean> event) {
        if (Boolean.TRUE.equals(event.getNewValue()) && done.compareAndSet(false, true)) {
          life.detach();
          runnable.run();
        }
      }

      public void onContentKnown(ScalarModelEvent<Boolean> event) {
        onScalarChanged(event);
      }
    });
  }
}
