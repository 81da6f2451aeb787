// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.ui;

import java.awt.Color;

public class ColorUtil {
  // The colour the ratio of the way from a to b.
  public static Color between(Color a, Color b, float ratio) {
    return new Color(mix(a.getRed(), b.getRed(), ratio), mix(a.getGreen(), b.getGreen(), ratio), mix(a.getBlue(), b.getBlue(), ratio));
  }

  private static int mix(int x, int y, float ratio) {
    return Math.round(x + (y - x) * ratio);
  }
}
