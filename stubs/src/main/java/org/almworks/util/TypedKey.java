// Replacement for the maker's library class, written from this project's callers.
package org.almworks.util;

public class TypedKey<T> {
  private final String myName;

  private TypedKey(String name) {
    myName = name;
  }

  public static <T> TypedKey<T> create(String name) {
    return new TypedKey<T>(name);
  }

  public String getName() {
    return myName;
  }

  public String toString() {
    return myName;
  }
}
