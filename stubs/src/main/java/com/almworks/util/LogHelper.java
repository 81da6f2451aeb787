// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogHelper {
  private static final Logger LOGGER = Logger.getLogger("com.almworks");

  public static void error(String message) {
    LOGGER.severe(message);
  }

  public static void error(String message, Object detail) {
    LOGGER.severe(message + " " + detail);
  }

  public static void warning(String message) {
    LOGGER.warning(message);
  }

  public static void warning(Throwable t) {
    LOGGER.log(Level.WARNING, String.valueOf(t), t);
  }

  public static void debug(Throwable t) {
    LOGGER.log(Level.FINE, String.valueOf(t), t);
  }

  public static void assertError(boolean condition) {
    assertError(condition, "assertion failed");
  }

  public static void assertError(boolean condition, Object detail) {
    if (!condition)
      LOGGER.severe(String.valueOf(detail));
  }
}
