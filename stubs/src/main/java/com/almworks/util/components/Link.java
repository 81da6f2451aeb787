// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.components;

import com.almworks.util.ui.actions.ActionUtil;
import com.almworks.util.ui.actions.AnAction;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import javax.swing.JButton;

// A clickable label.
public class Link extends JButton {
  public Link() {
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setMargin(new Insets(0, 0, 0, 0));
    setForeground(Color.BLUE);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public void setAnAction(AnAction action) {
    ActionUtil.bind(this, action);
  }
}
