// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.threads;

public interface Computable<T> {
  T compute();
}
