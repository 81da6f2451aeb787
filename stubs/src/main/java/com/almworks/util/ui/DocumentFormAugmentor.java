// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui;

import java.awt.Color;
import javax.swing.UIManager;

public class DocumentFormAugmentor {
  public static Color backgroundColor() {
    return UIManager.getColor("TextArea.background");
  }
}
