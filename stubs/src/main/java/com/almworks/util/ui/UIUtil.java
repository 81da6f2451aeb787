// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui;

import com.almworks.util.collections.SimpleModifiable;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import javax.swing.*;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class UIUtil {
  public static void scrollToTop(JComponent c) {
    c.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
  }

  public static void addActionListener(Lifespan life, final AbstractButton button, final ActionListener listener) {
    button.addActionListener(listener);
    life.add(new Detach() {
      protected void doDetach() {
        button.removeActionListener(listener);
      }
    });
  }

  // Fires the modifiable on every edit of the text.
  public static void addTextListener(Lifespan life, final JTextComponent text, final SimpleModifiable modifiable) {
    final DocumentListener listener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        modifiable.fireChanged();
      }

      public void removeUpdate(DocumentEvent e) {
        modifiable.fireChanged();
      }

      public void changedUpdate(DocumentEvent e) {
        modifiable.fireChanged();
      }
    };
    text.getDocument().addDocumentListener(listener);
    life.add(new Detach() {
      protected void doDetach() {
        text.getDocument().removeDocumentListener(listener);
      }
    });
  }

  public static void showNoticePopup(String text, JComponent owner) {
    JPopupMenu popup = new JPopupMenu();
    JTextArea area = new JTextArea(text, 0, 40);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setEditable(false);
    // A wrapped area measures its height for the width it has.
    area.setSize(area.getPreferredSize().width, Short.MAX_VALUE);
    popup.add(area);
    popup.show(owner, 0, owner.getHeight());
  }
}
