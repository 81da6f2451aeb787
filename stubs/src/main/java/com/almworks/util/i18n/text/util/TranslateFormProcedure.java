// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.i18n.text.util;

import com.almworks.util.i18n.text.ResourceRoot;

import java.awt.Component;
import java.awt.Container;
import javax.swing.AbstractButton;
import javax.swing.JLabel;

// Sets the text of each component named prefix + key from that key.
public class TranslateFormProcedure {
  private final ResourceRoot myRoot;
  private final String myPrefix;

  public TranslateFormProcedure(ResourceRoot root, String namePrefix) {
    myRoot = root;
    myPrefix = namePrefix;
  }

  public void install(Container container) {
    for (Component c : container.getComponents()) {
      String name = c.getName();
      if (name != null && name.startsWith(myPrefix)) {
        String text = myRoot.getString(name.substring(myPrefix.length()));
        if (c instanceof AbstractButton)
          ((AbstractButton)c).setText(text);
        else if (c instanceof JLabel)
          ((JLabel)c).setText(text);
      }
      if (c instanceof Container)
        install((Container)c);
    }
  }
}
