// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.io;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
  public static void closeStreamIgnoreExceptions(Closeable stream) {
    if (stream == null)
      return;
    try {
      stream.close();
    } catch (IOException e) {
      // ignored, as the name says
    }
  }
}
