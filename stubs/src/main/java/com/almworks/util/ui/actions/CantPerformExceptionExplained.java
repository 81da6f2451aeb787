// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

// A refusal whose message is meant for the user.
public class CantPerformExceptionExplained extends CantPerformException {
  public CantPerformExceptionExplained(String explanation) {
    super(explanation);
  }
}
