// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.collections;

import com.almworks.util.exec.ThreadGate;
import org.almworks.util.detach.Lifespan;

public interface Modifiable {
  // Never changes, so a listener added here is never called.
  RemoveableModifiable NEVER = new RemoveableModifiable() {
    public void addChangeListener(Lifespan life, ThreadGate gate, ChangeListener listener) {
    }

    public void addChangeListener(Lifespan life, ChangeListener listener) {
    }

    public void removeChangeListener(ChangeListener listener) {
    }
  };

  void addChangeListener(Lifespan life, ThreadGate gate, ChangeListener listener);
}
