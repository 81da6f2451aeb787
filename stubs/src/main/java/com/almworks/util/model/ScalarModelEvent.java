// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.model;

public class ScalarModelEvent<T> {
  private final T myNewValue;

  ScalarModelEvent(T newValue) {
    myNewValue = newValue;
  }

  public T getNewValue() {
    return myNewValue;
  }
}
