/*
 * Values live in one concurrent map keyed by Key objects. Key overrides neither equals nor
 * hashCode, so each Key object is its own slot, and getValue casts the stored value unchecked to
 * the Key's type.
 */
package com.almworks.api.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds an item's values by key.
 */
public class ModelMap {
  private final Map<Key<?>, Object> myValues = new ConcurrentHashMap<Key<?>, Object>();

  public static final class Key<T> {
    public T getValue(ModelMap model) {
      return (T)model.myValues.get(this);
    }

    public void setValue(ModelMap model, T value) {
      model.myValues.put(this, value);
    }
  }
}
