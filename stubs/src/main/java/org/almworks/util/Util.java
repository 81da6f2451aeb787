// Replacement for the maker's library class, written from this project's callers.
package org.almworks.util;

public class Util {
  public static boolean equals(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  public static String NN(String s) {
    return s == null ? "" : s;
  }

  public static <T> T NN(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static <T> T castNullable(Class<T> clazz, Object o) {
    return clazz.isInstance(o) ? clazz.cast(o) : null;
  }

  public static int compareInts(int a, int b) {
    return Integer.compare(a, b);
  }
}
