// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.commons;

public abstract class Condition<T> {
  public abstract boolean isAccepted(T value);

  // The index of the first accepted item, or -1.
  public int detectIndex(T[] items) {
    for (int i = 0; i < items.length; i++)
      if (isAccepted(items[i]))
        return i;
    return -1;
  }
}
