/*
 * Builds the program's one frame, titled with the product name, with the status bar along its
 * bottom, sized 800 by 560 and centred on the screen. The title is read only once, here, so
 * Setup.setProductInformation must run before this constructor or the title is null.
 */
package com.almworks.api.gui;

import com.almworks.api.container.RootContainer;
import com.almworks.api.install.Setup;
import com.almworks.util.properties.Role;
import com.almworks.util.ui.actions.DataProvider;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * The main window: closing it ends the program. Its root pane serves every actor of the container
 * by its Role.
 */
public class MainWindowManager {
  private final JFrame myFrame = new JFrame(Setup.getProductName());
  private final StatusBar myStatusBar = new StatusBar();

  public MainWindowManager(final RootContainer container) {
    myFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    myFrame.getContentPane().add(myStatusBar, BorderLayout.SOUTH);
    myFrame.setSize(800, 560);
    myFrame.setLocationRelativeTo(null);
    DataProvider.DATA_PROVIDER.putClientValue(myFrame.getRootPane(), new DataProvider() {
      public <T> T getObject(Role<T> role) {
        return container.getActor(role);
      }
    });
  }

  public JFrame getFrame() {
    return myFrame;
  }

  public StatusBar getStatusBar() {
    return myStatusBar;
  }
}
