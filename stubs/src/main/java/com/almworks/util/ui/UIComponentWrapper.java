// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui;

import javax.swing.JComponent;

public interface UIComponentWrapper {
  JComponent getComponent();

  void dispose();
}
