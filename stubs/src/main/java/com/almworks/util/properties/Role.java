// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.properties;

// A named key, compared by identity.
public final class Role<T> {
  private final String myName;

  private Role(String name) {
    myName = name;
  }

  public static <T> Role<T> role(String name) {
    return new Role<T>(name);
  }

  public static <T> Role<T> role(Class<T> clazz) {
    return new Role<T>(clazz.getName());
  }

  public static <T> Role<T> role(String name, Class<T> clazz) {
    return new Role<T>(name);
  }

  public static <T> Role<T> anonymous() {
    return new Role<T>("anonymous");
  }

  public String getName() {
    return myName;
  }

  public String toString() {
    return myName;
  }
}
