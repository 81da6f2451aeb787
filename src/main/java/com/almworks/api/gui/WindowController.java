package com.almworks.api.gui;

import com.almworks.util.properties.Role;
import com.almworks.util.ui.actions.CantPerformExceptionExplained;

import java.awt.Window;

/**
 * Controls the window an action was started from.
 */
public interface WindowController {
  Role<WindowController> ROLE = Role.role(WindowController.class);

  // Null when the window is closed, else why it is not.
  CantPerformExceptionExplained close();

  Window getWindow();
}
