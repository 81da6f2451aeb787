// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

public final class PresentationKey<T> {
  public static final PresentationKey<String> NAME = new PresentationKey<String>();

  private PresentationKey() {
  }
}
