// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.i18n.text;

import com.almworks.util.commons.Factory;

public interface LocalizedAccessor {
  Value getFactory(String key);

  LocalizedAccessor sub(String prefix);

  String getString(String key);

  MessageStr messageStr(String key);

  MessageInt messageInt(String key);

  interface Value extends Factory<String> {
  }

  interface MessageStr {
    String formatMessage(String arg);
  }

  interface MessageInt {
    String formatMessage(int arg);
  }
}
