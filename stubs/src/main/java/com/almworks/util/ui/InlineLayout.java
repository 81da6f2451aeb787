// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui;

import java.awt.*;

// Stacks the visible children along one axis with a gap; the preferred width is kept between two bounds.
public class InlineLayout implements LayoutManager {
  public static final int VERTICAL = 1;
  private final int myGap;
  private final boolean myFill;
  private final int myMinWidth;
  private final int myMaxWidth;

  public InlineLayout(int orientation, int gap, boolean fill, int minWidth, int maxWidth) {
    myGap = gap;
    myFill = fill;
    myMinWidth = minWidth;
    myMaxWidth = maxWidth;
  }

  public static LayoutManager horizontal(int gap) {
    return new FlowLayout(FlowLayout.LEFT, gap, 0);
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        Dimension size = c.getPreferredSize();
        width = Math.max(width, size.width);
        height += size.height + myGap;
      }
    }
    width = Math.max(myMinWidth, Math.min(myMaxWidth, width));
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int width = parent.getWidth() - insets.left - insets.right;
    int y = insets.top;
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        int w = myFill ? width : Math.min(width, c.getPreferredSize().width);
        c.setSize(w, Short.MAX_VALUE);
        int h = c.getPreferredSize().height;
        c.setBounds(insets.left, y, w, h);
        y += h + myGap;
      }
    }
  }
}
