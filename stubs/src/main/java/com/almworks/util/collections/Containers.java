// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.collections;

import java.util.Collections;
import java.util.Comparator;

public class Containers {
  public static <T> Comparator<T> reverse(Comparator<T> comparator) {
    return Collections.reverseOrder(comparator);
  }

  public static <A, B> Comparator<A> convertingComparator(final Convertor<A, B> convertor, final Comparator<? super B> comparator) {
    return new Comparator<A>() {
      public int compare(A a1, A a2) {
        return comparator.compare(convertor.convert(a1), convertor.convert(a2));
      }
    };
  }
}
