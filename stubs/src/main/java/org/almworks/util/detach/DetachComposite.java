// Replacement for the maker's library class, written from this project's callers.
package org.almworks.util.detach;

import java.util.ArrayList;
import java.util.List;

public class DetachComposite implements Lifespan {
  private final List<Detach> myDetaches = new ArrayList<Detach>();
  private boolean myEnded;

  public void add(Detach detach) {
    synchronized (this) {
      if (!myEnded) {
        myDetaches.add(detach);
        return;
      }
    }
    detach.detach();
  }

  public synchronized boolean isEnded() {
    return myEnded;
  }

  public void detach() {
    List<Detach> detaches;
    synchronized (this) {
      myEnded = true;
      detaches = new ArrayList<Detach>(myDetaches);
      myDetaches.clear();
    }
    for (Detach detach : detaches)
      detach.detach();
  }
}
