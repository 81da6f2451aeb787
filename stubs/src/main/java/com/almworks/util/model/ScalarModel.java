// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.model;

import com.almworks.util.exec.ThreadGate;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

import java.util.concurrent.CopyOnWriteArrayList;

// A value with listeners; it is its own event source.
public class ScalarModel<T> {
  private final CopyOnWriteArrayList<Object[]> myListeners = new CopyOnWriteArrayList<Object[]>();
  private volatile T myValue;
  private volatile boolean myKnown;

  public ScalarModel(T value) {
    myValue = value;
    myKnown = true;
  }

  public T getValue() {
    return myValue;
  }

  public void setValue(T value) {
    myValue = value;
    myKnown = true;
    for (Object[] entry : myListeners)
      tell(entry, value, false);
  }

  public ScalarModel<T> getEventSource() {
    return this;
  }

  public void addListener(Lifespan life, ThreadGate gate, Consumer<T> consumer) {
    if (life.isEnded())
      return;
    final Object[] entry = {gate, consumer};
    myListeners.add(entry);
    life.add(new Detach() {
      protected void doDetach() {
        myListeners.remove(entry);
      }
    });
    if (myKnown)
      tell(entry, myValue, true);
  }

  private static <T> void tell(Object[] entry, T value, final boolean known) {
    final Consumer<T> consumer = (Consumer<T>)entry[1];
    final ScalarModelEvent<T> event = new ScalarModelEvent<T>(value);
    ((ThreadGate)entry[0]).execute(() -> {
      if (known)
        consumer.onContentKnown(event);
      else
        consumer.onScalarChanged(event);
    });
  }

  public interface Consumer<T> {
    void onScalarChanged(ScalarModelEvent<T> event);

    void onContentKnown(ScalarModelEvent<T> event);
  }
}
