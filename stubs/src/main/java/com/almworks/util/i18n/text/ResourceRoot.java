// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.i18n.text;

import java.util.Locale;
import java.util.ResourceBundle;

// Names a bundle of .properties texts.
public class ResourceRoot {
  private final ClassLoader myLoader;
  private final String myPath;

  private ResourceRoot(ClassLoader loader, String path) {
    myLoader = loader;
    myPath = path;
  }

  public static ResourceRoot create(ClassLoader loader, String path) {
    return new ResourceRoot(loader, path);
  }

  public String getString(String key) {
    return ResourceBundle.getBundle(myPath, Locale.getDefault(), myLoader).getString(key);
  }
}
