/*
 * Registers the Help.About action with the root container except on Mac. The action it builds
 * refreshes its displayed name on each update, and when performed asks the AboutDialog found in
 * the action context to show itself.
 */
package com.almworks.license.actions;

import com.almworks.api.container.RootContainer;
import com.almworks.api.install.Setup;
import com.almworks.gui.AboutDialog;
import com.almworks.platform.RegisterActions;
import com.almworks.util.Env;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.PresentationKey;
import com.almworks.util.ui.actions.SimpleAction;
import com.almworks.util.ui.actions.UpdateContext;

public class RegisterLicenseActions {
  public static void register(final RootContainer container) {
    // On Mac no Help.About action is registered here.
    if (!Env.isMac()) {
      RegisterActions.registerAction(container, "Help.About", showAbout());
    }
  }

  private static SimpleAction showAbout() {
    // This constructor name applies only until customUpdate first replaces it.
    return new SimpleAction("&About") {
      // The name is rebuilt on every update so it carries the current product name.
      protected void customUpdate(UpdateContext context) {
        context.putPresentationProperty(PresentationKey.NAME, "&About " + Setup.getProductName());
      }

      protected void doPerform(ActionContext context) throws CantPerformException {
        // The dialog is looked up by its role in the action context each time, not held by the
        // action.
        context.getSourceObject(AboutDialog.ROLE).showAbout();
      }
    };
  }
}
