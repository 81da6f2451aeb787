// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.commons;

public interface Function2<A, B, R> {
  R invoke(A a, B b);
}
