// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util;

import java.util.*;

public class Enumerable<T> {
  private static final Map<Class<?>, List<Object>> ALL = new HashMap<Class<?>, List<Object>>();
  private final String myName;

  protected Enumerable(String name) {
    myName = name;
    synchronized (ALL) {
      for (Class<?> c = getClass(); c != Enumerable.class; c = c.getSuperclass()) {
        List<Object> list = ALL.get(c);
        if (list == null)
          ALL.put(c, list = new ArrayList<Object>());
        list.add(this);
      }
    }
  }

  public String getName() {
    return myName;
  }

  public String toString() {
    return myName;
  }

  protected static <E> Collection<E> getAll(Class<E> clazz) {
    try {
      Class.forName(clazz.getName(), true, clazz.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    synchronized (ALL) {
      List<Object> list = ALL.get(clazz);
      return list == null ? Collections.<E>emptyList() : (List<E>)new ArrayList<Object>(list);
    }
  }
}
