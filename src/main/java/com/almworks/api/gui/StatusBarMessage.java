/*
 * Each message owns one padded label with a hand cursor. The constructor adds the label to the
 * status bar and nothing removes it; the setters change that label in place.
 */
package com.almworks.api.gui;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * A clickable label in the status bar; a click goes to the listener.
 */
public class StatusBarMessage {
  private final JLabel myLabel = new JLabel();

  public StatusBarMessage(StatusBar statusBar, final ActionListener listener) {
    myLabel.setBorder(new EmptyBorder(2, 6, 2, 6));
    myLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    myLabel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // The click becomes an ActionEvent whose source is the label and whose command is null.
        listener.actionPerformed(new ActionEvent(myLabel, ActionEvent.ACTION_PERFORMED, null));
      }
    });
    statusBar.add(myLabel);
  }

  /**
   * Hiding keeps the label in the bar, so when it is shown again it is back in the same place.
   */
  public void setVisible(boolean visible) {
    myLabel.setVisible(visible);
  }

  public JComponent getComponent() {
    return myLabel;
  }

  public void setText(String text) {
    myLabel.setText(text);
  }

  public void setTooltip(String tooltip) {
    myLabel.setToolTipText(tooltip);
  }
}
