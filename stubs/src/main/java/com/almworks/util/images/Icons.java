// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.images;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {
  // The logo art is not shipped: a blank 16x16 placeholder.
  public static final Icon APPLICATION_LOGO_ICON_SMALL = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
