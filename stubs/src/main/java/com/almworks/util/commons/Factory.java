// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.commons;

public interface Factory<T> {
  T create();
}
