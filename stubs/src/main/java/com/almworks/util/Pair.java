// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util;

public class Pair<A, B> {
  private final A myFirst;
  private final B mySecond;

  private Pair(A first, B second) {
    myFirst = first;
    mySecond = second;
  }

  public static <A, B> Pair<A, B> create(A first, B second) {
    return new Pair<A, B>(first, second);
  }

  public A getFirst() {
    return myFirst;
  }

  public B getSecond() {
    return mySecond;
  }
}
