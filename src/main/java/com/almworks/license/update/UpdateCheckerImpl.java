/*
 * Runs a one-time version check on the long-task gate once started. The URL is the
 * update.check.url option, or the product URL plus latest-build.txt when that option is unset. The
 * body is trimmed, parsed as an integer and compared with the major build number. Only a larger
 * number creates the problem and registers this object with the licence-state notification, which
 * reads it back through getProblems. myProblem is volatile because the background check writes it
 * and other threads read it.
 */
package com.almworks.license.update;

import com.almworks.api.install.Setup;
import com.almworks.api.platform.ProductInformation;
import com.almworks.license.notification.LicenseConsumer;
import com.almworks.license.notification.LicenseStateNotification;
import com.almworks.util.Env;
import com.almworks.util.components.OpenBrowserAnAction;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.properties.Role;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.almworks.util.Log;
import org.almworks.util.detach.Lifespan;
import org.picocontainer.Startable;

/**
 * On start, reads the latest build number from a URL and, when it is newer than this build, shows a
 * "new version available" message with the download action.
 */
public class UpdateCheckerImpl implements Startable, LicenseConsumer {
  public static final Role<UpdateCheckerImpl> ROLE = Role.role(UpdateCheckerImpl.class);
  public static final String OPTION_URL = "update.check.url";
  // Below 30, so the status bar shows it in yellow.
  private static final int SEVERITY = Problem.EVALUATION;

  private final ProductInformation myProductInfo;
  private final LicenseStateNotification myNotification;
  private volatile Problem myProblem;

  public UpdateCheckerImpl(ProductInformation productInfo, LicenseStateNotification notification) {
    myProductInfo = productInfo;
    myNotification = notification;
  }

  public void start() {
    // Runs off the calling thread, so the network wait does not hold start.
    ThreadGate.LONG.execute(new Runnable() {
      public void run() {
        check();
      }
    });
  }

  public void stop() {
  }

  void check() {
    String url = Env.getString(OPTION_URL);
    if (url == null)
      url = Setup.getUrlProduct() + "latest-build.txt";
    final int latest;
    try {
      URLConnection connection = new URL(url).openConnection();
      // Ten-second limits on connecting and on reading keep an unresponsive server from stalling
      // the check indefinitely.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      try (InputStream in = connection.getInputStream()) {
        latest = Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
      }
    } catch (Exception e) {
      Log.warn("cannot check for a new version at " + url, e);
      return;
    }
    // An equal or older build shows nothing: a latest build of 16 against a major of 16 returns
    // here.
    if (latest <= myProductInfo.getBuildNumber().getMajor())
      return;
    myProblem = new SimpleProblem(this, () -> "New version available",
      () -> "Build " + latest + " is available; this is build " + myProductInfo.getBuildNumber().getMajor() + ".", SEVERITY,
      new OpenBrowserAnAction(Setup.getUrlProduct(), true, "Download latest version"));
    // Registers only after myProblem is set, so the problem is already in place for any
    // getProblems call.
    myNotification.registerConsumer(Lifespan.FOREVER, this);
  }

  public void getProblems(Collection<Problem> target) {
    // Reads the volatile field once, so the null check and the add see the same value.
    Problem problem = myProblem;
    if (problem != null)
      target.add(problem);
  }

  public String getDisplayName() {
    return "Updates";
  }
}
