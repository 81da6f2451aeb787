// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.collections;

public interface ChangeListener {
  void onChange();
}
