// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.collections;

import com.almworks.util.exec.ThreadGate;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleModifiable implements RemoveableModifiable {
  private final CopyOnWriteArrayList<Object[]> myListeners = new CopyOnWriteArrayList<Object[]>();

  public void fireChanged() {
    for (Object[] entry : myListeners) {
      final ChangeListener listener = (ChangeListener)entry[1];
      ((ThreadGate)entry[0]).execute(new Runnable() {
        public void run() {
          listener.onChange();
        }
      });
    }
  }

  public void addChangeListener(Lifespan life, ThreadGate gate, final ChangeListener listener) {
    if (life.isEnded())
      return;
    final Object[] entry = {gate, listener};
    myListeners.add(entry);
    life.add(new Detach() {
      protected void doDetach() {
        myListeners.remove(entry);
      }
    });
  }

  public void addChangeListener(Lifespan life, ChangeListener listener) {
    addChangeListener(life, ThreadGate.STRAIGHT, listener);
  }

  public void addStraightListener(Lifespan life, ChangeListener listener) {
    addChangeListener(life, ThreadGate.STRAIGHT, listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    for (Object[] entry : myListeners)
      if (entry[1] == listener)
        myListeners.remove(entry);
  }
}
