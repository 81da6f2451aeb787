package com.almworks.api.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * The strip at the bottom of the main window; messages add themselves to it.
 */
public class StatusBar extends JPanel {
  public StatusBar() {
    super(new FlowLayout(FlowLayout.LEFT, 4, 2));
    setBorder(new MatteBorder(1, 0, 0, 0, Color.GRAY));
    setPreferredSize(new Dimension(0, 26));
  }
}
