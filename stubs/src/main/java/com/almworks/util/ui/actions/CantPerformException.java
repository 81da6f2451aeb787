// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

import java.util.Collection;

public class CantPerformException extends Exception {
  public CantPerformException(String message) {
    super(message);
  }

  public CantPerformException(Throwable cause) {
    super(cause);
  }

  public static void ensure(boolean condition) throws CantPerformException {
    if (!condition)
      throw new CantPerformException("condition not met");
  }

  public static <T> T ensureNotNull(T value) throws CantPerformException {
    ensure(value != null);
    return value;
  }

  public static void ensureNotEmpty(Collection<?> c) throws CantPerformException {
    ensure(c != null && !c.isEmpty());
  }
}
