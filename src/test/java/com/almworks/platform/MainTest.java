/*
 * Starts the application through Main.start on the event thread. System properties point the work
 * area at a temp directory, set the license key path to "-", and set the update URL to a local
 * file. The test then checks the license actors in the returned container, that there is no
 * license, and the visible main window with its status bar and Help menu. clearOptions removes
 * every property the test set.
 */
package com.almworks.platform;

import com.almworks.api.container.RootContainer;
import com.almworks.api.gui.MainWindowManager;
import com.almworks.api.license.LicenseType;
import com.almworks.gui.AboutDialog;
import com.almworks.license.core.ApplicationLicenseManager;
import com.almworks.license.core.LicenseStorage;
import com.almworks.license.core.StartupNotification;
import com.almworks.license.data.LicenseParameter;
import com.almworks.license.discovery.LicenseDiscovery;
import com.almworks.license.notification.LicenseStateNotification;
import com.almworks.license.update.UpdateCheckerImpl;
import com.almworks.util.properties.Role;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class MainTest {
  /**
   * Must list every property the test sets, or clearOptions leaves it behind for other tests.
   */
  private static final String[] OPTIONS = {"work.area", "path.to.licenseKey", UpdateCheckerImpl.OPTION_URL};

  @After
  public void clearOptions() {
    for (String option : OPTIONS)
      System.clearProperty(option);
  }

  @Test
  public void startsLicenceComponentsAndMainWindow() throws Exception {
    File workArea = Files.createTempDirectory("workArea").toFile();
    File latest = new File(workArea, "latest.txt");
    // A local file, so the update check reads from disk rather than the network.
    Files.writeString(latest.toPath(), "16");
    System.setProperty("work.area", workArea.getPath());
    System.setProperty("path.to.licenseKey", "-");
    System.setProperty(UpdateCheckerImpl.OPTION_URL, latest.toURI().toString());
    AtomicReference<RootContainer> started = new AtomicReference<RootContainer>();
    // The AtomicReference carries the container out of the lambda that runs on the event thread.
    EventQueue.invokeAndWait(() -> started.set(Main.start()));
    RootContainer container = started.get();

    for (Role<?> role : new Role<?>[] {LicenseStorage.ROLE, LicenseDiscovery.ROLE, UpdateCheckerImpl.ROLE, AboutDialog.ROLE})
      assertNotNull(role.toString(), container.getActor(role));
    // Exactly one of each notification actor must be registered.
    assertEquals(1, container.getActors(LicenseStateNotification.class).size());
    assertEquals(1, container.getActors(StartupNotification.class).size());
    assertEquals(LicenseType.NO_LICENSE, container.getActor(ApplicationLicenseManager.ROLE).getLicense().get(LicenseParameter.LICENSE_TYPE));

    MainWindowManager mainWindow = container.getActors(MainWindowManager.class).get(0);
    JFrame frame = mainWindow.getFrame();
    assertTrue(frame.isShowing());
    // The status bar sits directly in the frame's content pane.
    assertSame(frame.getContentPane(), mainWindow.getStatusBar().getParent());
    assertEquals("Help", frame.getJMenuBar().getMenu(0).getText());
    // Disposes the frame on the event thread so the window does not outlive the test.
    EventQueue.invokeAndWait(frame::dispose);
  }
}
