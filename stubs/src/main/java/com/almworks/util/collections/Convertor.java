// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.collections;

public interface Convertor<A, B> {
  B convert(A value);
}
