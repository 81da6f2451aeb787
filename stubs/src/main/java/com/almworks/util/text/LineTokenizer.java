// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.text;

public class LineTokenizer {
  public static String firstLine(String text) {
    if (text == null)
      return null;
    int end = 0;
    while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r')
      end++;
    return text.substring(0, end);
  }
}
