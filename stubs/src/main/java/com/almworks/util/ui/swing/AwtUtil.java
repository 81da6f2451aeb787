// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui.swing;

import java.awt.Color;
import javax.swing.UIManager;

public class AwtUtil {
  public static Color getPanelBackground() {
    return UIManager.getColor("Panel.background");
  }
}
