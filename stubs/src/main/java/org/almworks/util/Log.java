// Replacement for the maker's library class, written from this project's callers.
package org.almworks.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
  private static final Logger LOGGER = Logger.getLogger("com.almworks");

  public static void debug(String message) {
    LOGGER.fine(message);
  }

  public static void debug(String message, Throwable t) {
    LOGGER.log(Level.FINE, message, t);
  }

  public static void warn(String message, Throwable t) {
    LOGGER.log(Level.WARNING, message, t);
  }

  public static void error(String message, Throwable t) {
    LOGGER.log(Level.SEVERE, message, t);
  }
}
