// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.collections;

import java.util.*;

public class MultiMap<K, V> {
  private final Map<K, List<V>> myMap = new LinkedHashMap<K, List<V>>();

  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<K, V>();
  }

  public void add(K key, V value) {
    List<V> list = myMap.get(key);
    if (list == null)
      myMap.put(key, list = new ArrayList<V>());
    list.add(value);
  }

  // Null when nothing was added under the key.
  public List<V> getAll(Object key) {
    return myMap.get(key);
  }
}
