// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.components;

import javax.swing.JTextArea;

public class ATextArea extends JTextArea {
  public ATextArea() {
    setLineWrap(true);
  }
}
