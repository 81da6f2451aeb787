/*
 * Shows one red label per key, with the short text as its text and the long text as its tooltip;
 * the labels run top to bottom in the order their keys were last set.
 */
package com.almworks.engine.gui;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.almworks.util.TypedKey;

/**
 * A small panel that shows the item's messages, one line a key.
 */
public class ItemMessages extends JPanel {
  private final Map<TypedKey<?>, JLabel> myLabels = new LinkedHashMap<TypedKey<?>, JLabel>();

  public ItemMessages() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  public void setMessage(TypedKey<?> key, ItemMessage message) {
    // A key that is set again loses its old label and moves to the bottom; a null message only
    // clears it.
    JLabel label = myLabels.remove(key);
    if (label != null)
      remove(label);
    if (message != null) {
      label = new JLabel(message.getShortText());
      label.setToolTipText(message.getLongText());
      label.setForeground(Color.RED);
      myLabels.put(key, label);
      add(label);
    }
    revalidate();
    repaint();
  }
}
