// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.actions;

public interface AnAction extends AnActionListener {
  void update(UpdateContext context) throws CantPerformException;
}
