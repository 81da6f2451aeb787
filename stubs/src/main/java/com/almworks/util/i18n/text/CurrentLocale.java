// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.i18n.text;

import java.text.MessageFormat;

// Reads the root's bundle for the default locale; sub("x") prefixes keys with "x.".
public class CurrentLocale implements LocalizedAccessor {
  private final ResourceRoot myRoot;
  private final String myPrefix;

  public CurrentLocale(ResourceRoot root) {
    this(root, "");
  }

  private CurrentLocale(ResourceRoot root, String prefix) {
    myRoot = root;
    myPrefix = prefix;
  }

  public Value getFactory(final String key) {
    return () -> getString(key);
  }

  public LocalizedAccessor sub(String prefix) {
    return new CurrentLocale(myRoot, myPrefix + prefix + ".");
  }

  public String getString(String key) {
    return myRoot.getString(myPrefix + key);
  }

  public MessageStr messageStr(final String key) {
    return arg -> MessageFormat.format(getString(key), arg);
  }

  public MessageInt messageInt(final String key) {
    return arg -> MessageFormat.format(getString(key), arg);
  }
}
