// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.components;

import com.almworks.util.ui.actions.*;

import java.awt.Desktop;
import java.net.URI;

public class OpenBrowserAnAction extends SimpleAction {
  private final String myUrl;

  public OpenBrowserAnAction(String url, boolean external, String name) {
    super(name);
    myUrl = url;
  }

  protected void customUpdate(UpdateContext context) {
  }

  protected void doPerform(ActionContext context) throws CantPerformException {
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      throw new CantPerformExceptionExplained("No web browser is available here to open " + myUrl);
    try {
      Desktop.getDesktop().browse(new URI(myUrl));
    } catch (Exception e) {
      throw new CantPerformExceptionExplained("Cannot open " + myUrl + ": " + e.getMessage());
    }
  }
}
