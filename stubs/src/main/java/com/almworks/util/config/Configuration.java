// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Configuration {
  private final Map<String, Object> myValues = new ConcurrentHashMap<String, Object>();

  public Configuration getOrCreateSubset(String name) {
    return (Configuration)myValues.computeIfAbsent("subset:" + name, k -> new Configuration());
  }

  public void setSetting(String name, long value) {
    myValues.put(name, value);
  }

  public long getLongSetting(String name, long defaultValue) {
    Object value = myValues.get(name);
    return value instanceof Long ? (Long)value : defaultValue;
  }
}
