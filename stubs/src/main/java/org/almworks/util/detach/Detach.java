// Replacement for the maker's library class, written from this project's callers.
package org.almworks.util.detach;

import org.almworks.util.Log;

public abstract class Detach {
  private boolean myDone;

  protected abstract void doDetach() throws Exception;

  public final void detach() {
    synchronized (this) {
      if (myDone)
        return;
      myDone = true;
    }
    try {
      doDetach();
    } catch (Exception e) {
      Log.warn("detach", e);
    }
  }
}
