package com.almworks.engine.gui;

/**
 * A message shown above an item: a short text with a longer explanation.
 */
public class ItemMessage {
  private final String myShortText;
  private final String myLongText;

  private ItemMessage(String shortText, String longText) {
    myShortText = shortText;
    myLongText = longText;
  }

  public static ItemMessage fatal(String shortText, String longText) {
    return new ItemMessage(shortText, longText);
  }

  public String getShortText() {
    return myShortText;
  }

  public String getLongText() {
    return myLongText;
  }
}
