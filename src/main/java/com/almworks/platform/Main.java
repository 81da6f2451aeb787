/*
 * Starts the application on the Swing event thread. It sets the options file under the work area,
 * builds product information and publishes it to Setup, registers services and the licence
 * subsystem in a RootContainer and starts it. It then installs the menu bar built from registered
 * actions and shows the frame. The application-loaded flag is set last. productInformation parses
 * the build number strictly, so a non-numeric value stops startup, while a bad build date is only
 * logged and leaves the date null.
 */
package com.almworks.platform;

import com.almworks.api.application.ApplicationLoadStatus;
import com.almworks.api.container.EventRouter;
import com.almworks.api.container.RootContainer;
import com.almworks.api.engine.Engine;
import com.almworks.api.gui.DialogManager;
import com.almworks.api.gui.MainWindowManager;
import com.almworks.api.install.Setup;
import com.almworks.api.misc.TimeService;
import com.almworks.api.misc.WorkArea;
import com.almworks.api.platform.ProductInformation;
import com.almworks.gui.AboutDialog;
import com.almworks.license.core.LicenseComponentDescriptor;
import com.almworks.license.notification.ConnectionsLicenseNotification;
import com.almworks.util.Env;
import com.almworks.util.config.Configuration;
import com.almworks.util.properties.Role;

import java.awt.EventQueue;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFrame;

import org.almworks.util.Log;

/**
 * The start: options, the container with the program's services and the licence subsystem, the
 * main window.
 */
public class Main {
  public static void main(String[] args) throws Exception {
    // invokeAndWait runs start on the event thread and passes its failure back to main, wrapped in
    // InvocationTargetException.
    EventQueue.invokeAndWait(Main::start);
  }

  // Runs on the event thread.
  static RootContainer start() {
    WorkArea workArea = new WorkArea();
    // Options are the system properties, then this file, which Env.changeProperties writes.
    Env.setOptionsFile(new File(workArea.getRootDir(), "options.properties"));
    ProductInformation info = productInformation(new ProductInfoProperties());
    // Published before any service is registered or started.
    Setup.setProductInformation(info);

    RootContainer container = new RootContainer();
    ApplicationLoadStatus loadStatus = new ApplicationLoadStatus();
    MainWindowManager mainWindow = new MainWindowManager(container);
    container.registerActorClass(EventRouter.ROLE, EventRouter.class);
    container.registerActor(info);
    container.registerActor(workArea);
    container.registerActor(new TimeService());
    container.registerActor(new Configuration());
    container.registerActor(loadStatus);
    container.registerActor(mainWindow);
    container.registerActorClass(DialogManager.ROLE, DialogManager.class);
    container.registerActorClass(AboutDialog.ROLE, AboutDialog.class);
    container.registerActor(new Engine());
    container.registerActorClass(Role.anonymous(), ConnectionsLicenseNotification.class);
    // The licence subsystem adds its actors before start, so they are started along with the rest.
    new LicenseComponentDescriptor().registerActors(container);
    // Started before the menu bar is built, so any RegisterActions added while actors start are
    // included in the menu.
    container.start();

    JFrame frame = mainWindow.getFrame();
    frame.setJMenuBar(RegisterActions.createMenuBar(container));
    frame.setVisible(true);
    // Set only after the frame is visible, so anything listening to this model runs once the
    // window is up.
    loadStatus.getApplicationLoadedModel().setValue(true);
    return container;
  }

  private static ProductInformation productInformation(final ProductInfoProperties p) {
    // Integer.parseInt throws NumberFormatException on a non-numeric build number, which ends
    // startup.
    final ProductInformation.BuildNumber build = new ProductInformation.BuildNumber(Integer.parseInt(p.getBuildNumber()));
    Date date = null;
    try {
      // The text must end with a time zone name; Locale.US fixes how the pattern's text is parsed.
      date = new SimpleDateFormat("yyyy/MM/dd HH:mm z", Locale.US).parse(p.getBuildDate());
    } catch (ParseException e) {
      Log.warn("bad build date " + p.getBuildDate(), e);
    }
    // Copied into a final local so the anonymous class can capture it.
    final Date buildDate = date;
    // Name, version and version type are read from p on each call, while the build number and date
    // are fixed here.
    return new ProductInformation() {
      public String getName() {
        return p.getProductName();
      }

      public String getVersion() {
        return p.getVersion();
      }

      public BuildNumber getBuildNumber() {
        return build;
      }

      public Date getBuildDate() {
        return buildDate;
      }

      public String getVersionType() {
        return p.getVersionType();
      }
    };
  }
}
