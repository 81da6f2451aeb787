/*
 * Exercises AppLicenseVerifier with these pieces: a fixed in-memory licence, a product whose build
 * number is 16 and whose build date and version type can be changed, a time service that only
 * records what it is asked to schedule, and a proxy discovery that returns myInstances. Every test
 * starts from a Floating licence with one lease for customer 7. It edits parameters with put and
 * calls validate. It then checks the first problem's short text, the upgrade flag, the recorded
 * recheck times or the count of licence-change events.
 */
package com.almworks.license.core;

import com.almworks.api.application.ApplicationLoadStatus;
import com.almworks.api.container.*;
import com.almworks.api.gui.*;
import com.almworks.api.misc.TimeService;
import com.almworks.api.platform.ProductInformation;
import com.almworks.license.data.*;
import com.almworks.license.discovery.*;
import com.almworks.license.notification.*;
import com.almworks.util.collections.Modifiable;
import com.almworks.util.config.Configuration;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.threads.Computable;

import java.awt.*;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.almworks.util.detach.Lifespan;
import org.junit.Test;

import static com.almworks.api.license.LicenseType.*;
import static com.almworks.license.data.LicenseParameter.*;
import static org.junit.Assert.*;

public class AppLicenseVerifierTest {
  private final AppLicenseHolder.Fixed myLicense = new AppLicenseHolder.Fixed();
  private final EventRouter myRouter = new EventRouter();
  private final AtomicInteger myHeard = new AtomicInteger();
  private final List<Long> myArmed = new ArrayList<>();
  private final MainWindowManager myWindow = new MainWindowManager(new RootContainer());
  /**
   * The last procedure handed to the time service; tests call it directly as if the timer had
   * fired.
   */
  private Computable<?> myRecheck;
  private Date myBuildDate = new Date();
  private String myVersionType = "RELEASE";
  private List<LicenseInstance> myInstances;
  // The container's arguments, serving the fields above.
  private final AppLicenseVerifier myVerifier = new AppLicenseVerifier(myRouter, new LicenseStorage(new ProductInformation() {
    public String getName() { return null; }
    public String getVersion() { return null; }
    // Build 16 is what the tests' MIN_BUILD and MAX_BUILD values are compared against.
    public BuildNumber getBuildNumber() { return new BuildNumber(16); }
    public Date getBuildDate() { return myBuildDate; }
    public String getVersionType() { return myVersionType; }
  }, null, myRouter) {
    // Skips any file lookup: the storage always returns the in-memory holder.
    public AppLicenseHolder getRawLicense() { return myLicense; }
  }, new TimeService() {
    public Future<?> invokeOn(Lifespan life, long time, ThreadGate gate, Computable<?> procedure) {
      // Records the requested time and procedure and schedules nothing.
      myArmed.add(time);
      myRecheck = procedure;
      return null;
    }
  }, (LicenseDiscovery) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {LicenseDiscovery.class},
    (proxy, method, args) -> method.getName().equals("getModifiable") ? Modifiable.NEVER : myInstances),
    new LicenseStateNotification(myRouter, myWindow, new ApplicationLoadStatus()), new Configuration());

  {
    // Counts licence-change events, delivered on the calling thread.
    myRouter.addListener(Lifespan.FOREVER, ThreadGate.STRAIGHT, myHeard::incrementAndGet, LicenseListener.class);
    put(LICENSE_TYPE, "Floating");
    put(MAX_LEASE_COUNT, "1");
    put(CUSTOMER_ID, "7");
  }

  // Returns the first problem's short text.
  private String validate() {
    myVerifier.validate();
    List<LicenseConsumer.Problem> problems = new ArrayList<>();
    myVerifier.getProblems(problems);
    // An empty string means validation found no problem.
    return problems.isEmpty() ? "" : problems.get(0).getShortDescription();
  }

  private void put(LicenseParameter<?> parameter, String value) {
    myLicense.putValue(parameter, value);
  }

  private boolean upgradeFlag() {
    return myVerifier.getLastValidation().isNoLicensedUpgrade();
  }

  private LicenseInstance instance(long start, boolean self) {
    // isSelfInstance returns self, and every other method returns start, boxed as a Long.
    return (LicenseInstance) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {LicenseInstance.class},
      (proxy, method, args) -> method.getName().equals("isSelfInstance") ? self : start);
  }

  @Test
  public void startValidatesAndNotLicensedUpgradeNoticeShowsOnce() throws Exception {
    myVerifier.start();
    // The manager already reads a Floating type, so start has run a validation.
    assertSame(FLOATING, new ApplicationLicenseManager(myVerifier).getLicense().get(LICENSE_TYPE));
    ApplicationLoadStatus load = new ApplicationLoadStatus();
    DialogManager dialogs = new DialogManager(myWindow, new Configuration());
    new StartupNotification(load, myVerifier, dialogs).start();
    load.getApplicationLoadedModel().setValue(true);
    EventQueue.invokeAndWait(() -> {});
    // Started after loading: the upgrade notice, once.
    put(MAX_BUILD, "15");
    EventQueue.invokeAndWait(myVerifier::validate);
    new StartupNotification(load, myVerifier, dialogs).start();
    EventQueue.invokeAndWait(() -> {});
    load.getApplicationLoadedModel().setValue(true);
    EventQueue.invokeAndWait(() -> {});
    Window[] windows = myWindow.getFrame().getOwnedWindows();
    // Counts the one dialog plus any windows it owns, so a second notice would make the total 2.
    assertEquals(1, windows.length + windows[0].getOwnedWindows().length);
    assertEquals("License does not cover this version", ((Dialog) windows[0]).getTitle());
    EventQueue.invokeAndWait(windows[0]::dispose);
  }

  @Test
  public void buildBoundsInvalidTypeAndListenerHearsFlips() throws Exception {
    put(MIN_BUILD, "17");
    put(MAX_BUILD, "15");
    put(LICENSE_TYPE, "Gold");
    // An unknown type gives no problem text.
    assertEquals("", validate());
    put(LICENSE_TYPE, "Floating");
    // MIN_BUILD 17 is above build 16.
    assertEquals("Version too old for license", validate());
    validate();
    // Repeating a validation with the same result adds no event, so the count stays at 1.
    assertEquals(1, myHeard.get());
    // After the too-old failure, the validated licence reports type INVALID.
    assertSame(INVALID, myVerifier.getValidatedLicense().get(LICENSE_TYPE));
    put(MIN_BUILD, "16");
    // MIN_BUILD 16 equals the build, so it passes, while MAX_BUILD 15 still sets the upgrade flag.
    assertEquals("", validate());
    assertTrue(upgradeFlag());
    assertEquals(2, myHeard.get());
  }

  @Test
  public void academicExpiryArmsRecheckAndPassedExpiryCountsAsReported() throws Exception {
    put(LICENSE_TYPE, "Academic");
    String expiry = LocalDate.now().plusDays(10).toString();
    put(EXPIRATION_DATE, expiry);
    validate();
    // The recheck is armed for local midnight at the start of the expiry day, the same instant a
    // yyyy-MM-dd licence date parses to.
    assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd").parse(expiry).getTime()), myArmed);
    Object armed = myVerifier.getLastValidation();
    // Expired: no check runs (MIN_BUILD would give "old").
    put(EXPIRATION_DATE, "2020-01-01");
    put(MIN_BUILD, "17");
    myRecheck.compute();
    // The recheck ran a validation of its own and replaced the last result.
    assertNotSame(armed, myVerifier.getLastValidation());
    assertEquals("", validate());
    // No new recheck is armed for an expiry date already past.
    assertEquals(1, myArmed.size());
  }

  @Test
  public void releaseDateOverADayBeforeBuildFlagsUpgrade() throws Exception {
    // The build is at noon, so the release limit's midnight on the build day is 12 h earlier, less
    // than a day, and no flag is set.
    myBuildDate = new SimpleDateFormat("yyyy-MM-dd HH").parse("2020-01-10 12");
    put(EXPIRATION_DATE, "2020-01-09");
    put(MAX_RELEASE_DATE, "2020-01-10");
    validate();
    assertFalse(upgradeFlag());
    // None: the expiration date counts.
    put(MAX_RELEASE_DATE, "");
    assertEquals("", validate());
    // The expiration date's midnight is 36 h before the build, more than a day, so the flag is
    // set.
    assertTrue(upgradeFlag());
  }

  @Test
  public void betaBuildExpiresAfter90Days() {
    myVersionType = "BETA";
    myBuildDate = new Date(System.currentTimeMillis() - 10 * 86400000L);
    assertEquals("", validate());
    // 90 days is 90 × 86400000 ms = 7776000000 ms after the build date.
    assertEquals(Arrays.asList(myBuildDate.getTime() + 90 * 86400000L), myArmed);
    myBuildDate = new Date(System.currentTimeMillis() - 91 * 86400000L);
    // At 91 days the beta window has passed.
    assertEquals("Beta version expired", validate());
  }

  @Test
  public void leaseOverflowFallsOnTheLatestStarter() {
    // Two running copies share one lease: this copy started at 1, the other at 2.
    myInstances = Arrays.asList(instance(1, true), instance(2, false));
    put(LICENSE_TYPE, "NoLicense");
    // With type NoLicense the extra copy gives no problem text.
    assertEquals("", validate());
    put(LICENSE_TYPE, "Floating");
    // The overflow falls on the other copy, the later starter, so this one passes.
    assertEquals("", validate());
    myInstances = Arrays.asList(instance(2, true), instance(1, false));
    // Now this copy is the later starter, so it gets the problem.
    assertEquals("Too many running copies", validate());
  }
}
