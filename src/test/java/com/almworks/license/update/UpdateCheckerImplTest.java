/*
 * Points the OPTION_URL system property of UpdateCheckerImpl at a temp file holding a build
 * number. It then checks whether check() registers a license consumer that offers a download. The
 * notification is subclassed so that registrations only land in myRegistered, and the product
 * reports build 16: 17 yields a message, while 16, text that is not a number, and a missing file
 * yield none. tearDown clears the property so the URL does not carry into other tests.
 */
package com.almworks.license.update;

import com.almworks.api.application.ApplicationLoadStatus;
import com.almworks.api.container.EventRouter;
import com.almworks.api.container.RootContainer;
import com.almworks.api.gui.MainWindowManager;
import com.almworks.api.platform.ProductInformation;
import com.almworks.license.notification.LicenseConsumer;
import com.almworks.license.notification.LicenseStateNotification;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.almworks.util.detach.Lifespan;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class UpdateCheckerImplTest {
  private final List<LicenseConsumer> myRegistered = new ArrayList<LicenseConsumer>();

  @After
  public void tearDown() {
    System.clearProperty(UpdateCheckerImpl.OPTION_URL);
  }

  @Test
  public void newerBuildShowsYellowDownloadMessage() throws Exception {
    // 17 is above the product's build 16; the trailing newline is accepted.
    UpdateCheckerImpl checker = checkerReading("17\n");
    checker.check();
    assertEquals(1, myRegistered.size());
    List<LicenseConsumer.Problem> problems = new ArrayList<LicenseConsumer.Problem>();
    checker.getProblems(problems);
    assertEquals("New version available", problems.get(0).getShortDescription());
    // The severity stays below 30, the level that turned the status white in the notification
    // test.
    assertTrue(problems.get(0).getSeverity() < 30);
    assertEquals(1, problems.get(0).getActions().size());
  }

  @Test
  public void sameBuildOrUnreadableTextShowsNothing() throws Exception {
    // None of these three checks throws, and none registers anything.
    checkerReading("16").check();
    checkerReading("sixteen").check();
    System.setProperty(UpdateCheckerImpl.OPTION_URL, "file:/nonexistent/latest.txt");
    UpdateCheckerImpl missing = checker();
    missing.check();
    assertTrue(myRegistered.isEmpty());
  }

  private UpdateCheckerImpl checkerReading(String text) throws Exception {
    File file = File.createTempFile("latest", ".txt");
    file.deleteOnExit();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    // The property is set before the checker is built, and it stays set until tearDown.
    System.setProperty(UpdateCheckerImpl.OPTION_URL, file.toURI().toString());
    return checker();
  }

  private UpdateCheckerImpl checker() {
    // registerConsumer is overridden to record the consumer instead of showing anything.
    LicenseStateNotification notification = new LicenseStateNotification(new EventRouter(), new MainWindowManager(new RootContainer()), new ApplicationLoadStatus()) {
      public void registerConsumer(Lifespan life, LicenseConsumer consumer) {
        myRegistered.add(consumer);
      }
    };
    return new UpdateCheckerImpl(new ProductInformation() {
      public String getName() {
        return "Client";
      }

      public String getVersion() {
        return "3.8.5";
      }

      public BuildNumber getBuildNumber() {
        // The build number the file's content is compared against.
        return new BuildNumber(16);
      }

      public Date getBuildDate() {
        return new Date();
      }

      public String getVersionType() {
        return "RELEASE";
      }
    }, notification);
  }
}
