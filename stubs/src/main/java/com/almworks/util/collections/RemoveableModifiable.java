// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.collections;

import org.almworks.util.detach.Lifespan;

public interface RemoveableModifiable extends Modifiable {
  void addChangeListener(Lifespan life, ChangeListener listener);

  void removeChangeListener(ChangeListener listener);
}
