// Replacement for the maker's library class, written from this project's callers.
package org.almworks.util.detach;

public interface Lifespan {
  Lifespan FOREVER = new Lifespan() {
    public void add(Detach detach) {
    }

    public boolean isEnded() {
      return false;
    }
  };

  void add(Detach detach);

  boolean isEnded();
}
