// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;

// Holds its content at the width of the scroll pane's viewport.
public class ScrollablePanel extends JPanel implements Scrollable {
  public ScrollablePanel(JComponent content) {
    super(new BorderLayout());
    add(content, BorderLayout.CENTER);
  }

  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return 16;
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    return visibleRect.height;
  }

  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  public boolean getScrollableTracksViewportHeight() {
    return false;
  }
}
