// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui;

import java.awt.Component;
import java.awt.Container;
import javax.swing.AbstractButton;
import javax.swing.JComponent;

// Keeps the target and its children enabled while the button is selected.
public class ComponentEnabler {
  public static void create(final AbstractButton button, final JComponent target) {
    button.addItemListener(e -> setEnabled(target, button.isSelected()));
    setEnabled(target, button.isSelected());
  }

  private static void setEnabled(Component c, boolean enabled) {
    c.setEnabled(enabled);
    if (c instanceof Container)
      for (Component child : ((Container)c).getComponents())
        setEnabled(child, enabled);
  }
}
