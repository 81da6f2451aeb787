// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util;

public class L {
  // Marks user-visible text; this program has one locale, so the text is returned as it is.
  public static String content(String text) {
    return text;
  }
}
