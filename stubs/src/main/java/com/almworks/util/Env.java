// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util;

import org.almworks.util.Log;

import java.io.*;
import java.util.Map;
import java.util.Properties;

public class Env {
  private static final Properties CHANGED = new Properties();
  private static File ourOptionsFile;

  public static synchronized void setOptionsFile(File file) {
    ourOptionsFile = file;
    CHANGED.clear();
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        CHANGED.load(in);
      } catch (IOException e) {
        Log.warn("cannot read " + file, e);
      }
    }
  }

  public static boolean isMac() {
    return System.getProperty("os.name", "").startsWith("Mac");
  }

  // An option changed by the program (kept in the options file) wins over the system property.
  public static synchronized String getString(String key) {
    return CHANGED.getProperty(key, System.getProperty(key));
  }

  public static boolean getBoolean(String key) {
    return "true".equalsIgnoreCase(getString(key));
  }

  public static synchronized void changeProperties(Map<String, String> props) {
    CHANGED.putAll(props);
    if (ourOptionsFile == null)
      return;
    try (OutputStream out = new FileOutputStream(ourOptionsFile)) {
      CHANGED.store(out, null);
    } catch (IOException e) {
      Log.warn("cannot write " + ourOptionsFile, e);
    }
  }
}
