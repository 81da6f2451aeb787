// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.model;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// A list whose listeners are told of each change; it is its own event source.
public class CollectionModel<T> {
  private final List<T> myItems = new CopyOnWriteArrayList<T>();
  private final List<Adapter<T>> myListeners = new CopyOnWriteArrayList<Adapter<T>>();

  public void add(T item) {
    myItems.add(item);
    fire();
  }

  public void remove(T item) {
    if (myItems.remove(item))
      fire();
  }

  private void fire() {
    for (Adapter<T> listener : myListeners)
      listener.onChange();
  }

  public CollectionModel<T> getEventSource() {
    return this;
  }

  public void addStraightListener(Lifespan life, final Adapter<T> listener) {
    if (life.isEnded())
      return;
    myListeners.add(listener);
    life.add(new Detach() {
      protected void doDetach() {
        myListeners.remove(listener);
      }
    });
  }

  public static abstract class Adapter<T> {
    protected abstract void onChange();
  }
}
