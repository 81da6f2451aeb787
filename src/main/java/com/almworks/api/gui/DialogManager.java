package com.almworks.api.gui;

import com.almworks.util.config.Configuration;
import com.almworks.util.properties.Role;

/**
 * Makes dialog builders. Dialog sizes are kept by dialog id for the run.
 */
public class DialogManager {
  public static final Role<DialogManager> ROLE = Role.role(DialogManager.class);
  private final MainWindowManager myMainWindow;
  private final Configuration mySizes;

  public DialogManager(MainWindowManager mainWindow, Configuration config) {
    myMainWindow = mainWindow;
    mySizes = config.getOrCreateSubset("dialogSizes");
  }

  public DialogBuilder createBuilder(String id) {
    return new DialogBuilder(myMainWindow.getFrame(), mySizes, id);
  }
}
