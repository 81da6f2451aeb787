// Replacement for the maker's library class, written from this project's callers.
package org.almworks.util;

import java.util.*;

public class Collections15 {
  public static <T> ArrayList<T> arrayList() {
    return new ArrayList<T>();
  }

  public static <T> ArrayList<T> arrayList(int initialCapacity) {
    return new ArrayList<T>(initialCapacity);
  }

  public static <T> ArrayList<T> arrayList(Collection<? extends T> source) {
    return new ArrayList<T>(source);
  }

  public static <K, V> HashMap<K, V> hashMap() {
    return new HashMap<K, V>();
  }

  public static <T> Set<T> hashSet(Collection<? extends T> source) {
    return new HashSet<T>(source);
  }

  public static <T> List<T> unmodifiableListCopy(T... array) {
    return Collections.unmodifiableList(new ArrayList<T>(Arrays.asList(array)));
  }

  public static <T> Collection<T> emptyCollection() {
    return Collections.emptyList();
  }
}
