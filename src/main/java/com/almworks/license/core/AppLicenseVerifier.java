/*
 * Checks the stored application license against product version, build date, expiration and the
 * number of running instances that discovery reports, producing a Validation that holds problems
 * and a validity flag. start validates once, then revalidates whenever storage or discovery
 * change; each Validation may also arm a timer that reruns validate at the earliest time its
 * outcome can change. validate swaps in the new Validation, cancels the old one's timer, and fires
 * LicenseListener only when validity flips. getValidatedLicense exposes the raw license while the
 * last validation is valid and a fixed INVALID-typed license otherwise.
 */
package com.almworks.license.core;

import com.almworks.api.container.EventRouter;
import com.almworks.api.install.Setup;
import com.almworks.api.license.LicenseType;
import com.almworks.api.misc.TimeService;
import com.almworks.api.platform.ProductInformation;
import com.almworks.license.data.AppLicenseHolder;
import com.almworks.license.data.LicenseException;
import com.almworks.license.data.LicenseParameter;
import com.almworks.license.data.LicenseUtils;
import com.almworks.license.discovery.LicenseDiscovery;
import com.almworks.license.discovery.LicenseInstance;
import com.almworks.license.notification.LicenseConsumer;
import com.almworks.license.notification.LicenseStateNotification;
import com.almworks.license.notification.ProblemUtil;
import com.almworks.util.LogHelper;
import com.almworks.util.collections.ChangeListener;
import com.almworks.util.collections.Containers;
import com.almworks.util.commons.Factory;
import com.almworks.util.commons.Function;
import com.almworks.util.components.OpenBrowserAnAction;
import com.almworks.util.config.Configuration;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.i18n.text.LocalizedAccessor;
import com.almworks.util.properties.Role;
import com.almworks.util.threads.Computable;
import com.almworks.util.ui.actions.ActionContext;
import com.almworks.util.ui.actions.AnAction;
import com.almworks.util.ui.actions.CantPerformException;
import com.almworks.util.ui.actions.SimpleAction;
import com.almworks.util.ui.actions.UpdateContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.detach.Lifespan;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.picocontainer.Startable;

class AppLicenseVerifier implements Startable, LicenseConsumer {
  public static final Role<AppLicenseVerifier> ROLE = Role.role("appLic", AppLicenseVerifier.class);
  public static final Factory<String> ACTION_RETRY_DISCOVERY_NAME = ApplicationLicenseManager.I18N.getFactory("actions.retryDiscovery.name");
  public static final AnAction ACTION_DOWNLOAD_PRODUCT = new OpenBrowserAnAction(Setup.getUrlProduct(), true, "Download latest version");
  /**
   * Offered with the lease-overflow problem: asks the LicenseDiscovery taken from the action
   * context to discover again, which in turn triggers revalidation through the discovery change
   * listener.
   */
  public static final AnAction ACTION_RETRY_LEASE = new SimpleAction(ACTION_RETRY_DISCOVERY_NAME, null) {
    protected void customUpdate(UpdateContext context) throws CantPerformException {
    }

    protected void doPerform(ActionContext context) throws CantPerformException {
      LicenseDiscovery ld = context.getSourceObject(LicenseDiscovery.ROLE);
      ld.requestDiscovery();
    }
  };

  private static final Factory<String> APP_LICENSE = ApplicationLicenseManager.I18N.getFactory("problems.appLicenseSource");
  private static final LocalizedAccessor LOCAL_PROBLEMS = ApplicationLicenseManager.I18N.sub("problems");

  /**
   * Each factory builds a Problem for a consumer from localized texts under "problems" with the
   * given tag, priority 50 and a single action.
   */
  private static final Function<LicenseConsumer, LicenseConsumer.Problem> BETA = problem("beta", 50, ACTION_DOWNLOAD_PRODUCT);
  private static final Function<LicenseConsumer, LicenseConsumer.Problem> OLD = problem("old", 50, ACTION_DOWNLOAD_PRODUCT);
  private static final Function<LicenseConsumer, LicenseConsumer.Problem> LEASE = problem("lease", 50, ACTION_RETRY_LEASE);
  private final TimeService myTimeService;
  private final LicenseStateNotification myNotification;
  private final Configuration myConfig;
  private final EventRouter myRouter;
  private final LicenseDiscovery myDiscovery;
  private final LicenseStorage myStorage;

  /**
   * Written by validate, which runs from change listeners and from the timer on the LONG gate, and
   * read by getProblems and LicenseImpl, hence volatile.
   */
  private volatile Validation myLastValidation;
  private final LicenseImpl myResultLicense = new LicenseImpl();

  public void start() {
    // initial validation
    validate();
    
    ChangeListener changeListener = new ChangeListener() {
      public void onChange() {
        validate();
      }
    };
    // STRAIGHT gate: validate runs on whichever thread reports the change.
    myStorage.getModifiable().addChangeListener(Lifespan.FOREVER, ThreadGate.STRAIGHT, changeListener);
    myDiscovery.getModifiable().addChangeListener(Lifespan.FOREVER, ThreadGate.STRAIGHT, changeListener);
    myNotification.registerConsumer(Lifespan.FOREVER, this);
  }

  public void stop() {
  }

  AppLicenseVerifier(EventRouter router, LicenseStorage storage, TimeService timeService, LicenseDiscovery discovery,
    LicenseStateNotification notification, Configuration config)
  {
    myRouter = router;
    myDiscovery = discovery;
    myStorage = storage;
    myTimeService = timeService;
    myNotification = notification;
    myConfig = config.getOrCreateSubset("dismissProblems");
  }

  public String getDisplayName() {
    return APP_LICENSE.create();
  }

  /**
   * Computes a fresh validation without storing it; if another validation holds the guard,
   * doValidate returns null and the last stored result is reported instead.
   */
  public void getProblems(Collection<Problem> messages) {
    Validation validation = doValidate();
    if (validation == null)
      validation = myLastValidation;
    if (validation != null) {
      messages.addAll(validation.myProblems);
    }
  }

  Validation getLastValidation() {
    return myLastValidation;
  }
  
  public AppLicenseHolder getValidatedLicense() {
    return myResultLicense; 
  }

  public void validate() {
    Validation validation = doValidate();
    if (validation == null)
      return;
    // The old timer is cancelled before replacement so a stale schedule cannot trigger an extra
    // run; the new Validation arms its own.
    if (myLastValidation != null)
      myLastValidation.cancelValidation();
    // A missing previous result counts as valid, so the very first validation fires an event only
    // if it comes out invalid.
    final boolean licWasValid = myLastValidation == null || myLastValidation.isValid();
    boolean fire = licWasValid != validation.isValid();
    myLastValidation = validation;
    // The timer calls myValidateProcedure, which calls validate again, so scheduled checks chain
    // as long as each result sets a future next-check time.
    validation.armTimer(myTimeService, myValidateProcedure);
    if (fire) {
      LicenseListener sink = myRouter.getEventSink(LicenseListener.class, true);
      sink.onLicenseChanged();
    }
  }

  private final Computable<Object> myValidateProcedure = new Computable<Object>() {
    public Object compute() {
      validate();
      return null;
    }
  };

  private final AtomicBoolean myValidating = new AtomicBoolean(false);
  
  @Nullable
  private Validation doValidate() {
    // Reentrancy guard: a validation started while another is running returns null at once instead
    // of waiting.
    if (!myValidating.compareAndSet(false, true))
      return null;
    Validation result;
    try {
      result = new Validation();
      LicenseType licenseType = getLicenseType();
      // An INVALID license type skips every check, leaving a valid Validation with no problems.
      if (licenseType != LicenseType.INVALID) {
        validateExpiration(result);
        validateProductVersion(result);
        validateBuildDate(result);
        validateLeaseCount(result);
      }
    } catch (LicenseException e) {
      // Replacing the result drops any problems gathered before the exception, so this Validation
      // counts as valid.
      result = new Validation();
      // already reported
    } finally {
      // Released in finally so the guard is cleared even when an unchecked exception escapes.
      boolean b = myValidating.compareAndSet(true, false);  
      assert b;
    }
    return result;
  }

  private void validateBuildDate(Validation result) throws LicenseException {
    Date productBuildDate = getProductInfo().getBuildDate();
    if (productBuildDate == null)
      return;
    long now = System.currentTimeMillis();
    long nextCheck;
    if ("BETA".equals(getProductInfo().getVersionType())) {
      // Beta builds expire 90 days (7,776,000,000 ms) after their build date; a build made on day
      // 0 becomes a fatal BETA problem on day 91.
      final long timeout = 90L * 24 * 60 * 60 * 1000;
      nextCheck = productBuildDate.getTime() + timeout;
      if (nextCheck < now) {
        result.addFatalProblem(BETA.invoke(this));
      }
    } else {
      Date maxReleaseDate = myStorage.getRawLicense().get(LicenseParameter.MAX_RELEASE_DATE);
      // Dates up to 86,400,000 ms (one day past the epoch) are treated as unset; the expiration
      // date is the fallback, and with neither set no check or reschedule happens.
      if (maxReleaseDate == null || maxReleaseDate.getTime() < 86400000L) {
        maxReleaseDate = myStorage.getRawLicense().get(LicenseParameter.EXPIRATION_DATE);
        if (maxReleaseDate == null || maxReleaseDate.getTime() < 86400000L)
          return;
      }
      // One day of grace: a build dated more than a day after the allowed release date is flagged
      // as an unlicensed upgrade, which does not make the license invalid.
      nextCheck = maxReleaseDate.getTime() + 24L * 60 * 60 * 1000;
      if (nextCheck < productBuildDate.getTime())
        result.addNotLicensedUpgrade(this);
    }
    // Past times are ignored by nextCheck, so for release builds this usually schedules nothing.
    if (result.isValid())
      result.nextCheck(nextCheck);
  }

  private void validateProductVersion(Validation result) throws LicenseException {
    ProductInformation.BuildNumber buildNumber = getProductInfo().getBuildNumber();
    int major = buildNumber.getMajor();
    // Only the major version is compared: with MIN_BUILD 3 and major 2 the OLD problem is fatal;
    // with MAX_BUILD 3 and major 4 only the upgrade flag is set.
    if (major <= 0)
      return;
    Integer minBuild = myStorage.getRawLicense().get(LicenseParameter.MIN_BUILD);
    if (minBuild != null && minBuild > 0) {
      if (minBuild > major) {
        result.addFatalProblem(OLD.invoke(this));
      }
    }
    Integer maxBuild = myStorage.getRawLicense().get(LicenseParameter.MAX_BUILD);
    if (maxBuild != null && maxBuild > 0) {
      if (maxBuild < major)
        result.addNotLicensedUpgrade(this);
    }
  }

  private void validateLeaseCount(Validation result) throws LicenseException {
    LicenseType type = getLicenseType();
    if (!type.isLeaseCounted())
      return;
    // Lease counting runs only while no earlier check has invalidated the result.
    if (!result.isValid())
      return;
    final int maxCount = getMandatory(LicenseParameter.MAX_LEASE_COUNT);
    final int custId = getMandatory(LicenseParameter.CUSTOMER_ID);
    if (maxCount <= 0) {
      LogHelper.warning("Negative max count");
      throw new LicenseException(18);
    }
    Collection<LicenseInstance> collection = myDiscovery.getReportedLicenseInstances(custId);
    // No report, or no more instances than allowed leases, means no overflow.
    if (collection == null || maxCount >= collection.size())
      return;
    LicenseInstance[] instances = collection.toArray(new LicenseInstance[collection.size()]);
    // Floating and academic licenses keep leases for the earliest-started instances; other types
    // keep them for the most recently started ones.
    if (type == LicenseType.FLOATING || type == LicenseType.ACADEMIC)
      Arrays.sort(instances, LicenseInstance.ORDER_BY_START_TIME);
    else
      Arrays.sort(instances, Containers.reverse(LicenseInstance.ORDER_BY_START_TIME));
    int selfPos = LicenseInstance.SELF_INSTANCE.detectIndex(instances);
    // If this instance is not among the reported ones, nothing can be decided and the result stays
    // valid.
    if (selfPos < 0) {
      Log.debug("cannot verify llc");
      return;
    }
    // Positions 0..maxCount-1 hold a lease; with maxCount 2 and this instance at index 2 of 3, the
    // LEASE problem is added.
    boolean shouldOverflow = selfPos >= maxCount;
    if (shouldOverflow) {
      result.addFatalProblem(LEASE.invoke(this));
    }
  }

  private static Function<LicenseConsumer, LicenseConsumer.Problem> problem(String tag, int priority, AnAction ... actions) {
    return ProblemUtil.problem(LOCAL_PROBLEMS, tag, priority, actions);
  }

  private void validateExpiration(Validation result) throws LicenseException {
    final LicenseType type = getLicenseType();
    if (!type.requiresExpirationDate())
      return;
    Date expDate = getMandatory(LicenseParameter.EXPIRATION_DATE);
    // An expiration at or before one day past the epoch means no expiration, so no check is
    // scheduled.
    if (expDate.getTime() <= 24L * 60 * 60 * 1000L)
      return;
    LicenseUtils.getDaysLeft(expDate);
    if (result.isValid()) {
      // Schedules revalidation at the expiration moment, provided that moment is still in the
      // future.
      result.nextCheck(expDate.getTime());
    }
  }

  private ProductInformation getProductInfo() {
    return myStorage.getProductInfo();
  }

  @NotNull
  private LicenseType getLicenseType() throws LicenseException {
    // A missing type throws; doValidate turns that into an empty, valid Validation.
    LicenseType licenseType = myStorage.getRawLicense().get(LicenseParameter.LICENSE_TYPE);
    if (licenseType == null) {
      LogHelper.warning("Missing license type");
      throw new LicenseException(19);
    }
    return licenseType;
  }

  @NotNull
  private <T> T getMandatory(LicenseParameter<T> param) throws LicenseException {
    T value = myStorage.getRawLicense().get(param);
    if (value == null) {
      LogHelper.error("Missing mandatory parameter", param);
      throw new LicenseException(18);
    }
    return value;
  }


  /**
   * Result of one validation pass: collected problems, a validity flag cleared by any fatal
   * problem, the earliest future time to check again, and the timer future for that check.
   */
  static class Validation {
    private final List<Problem> myProblems = Collections15.arrayList();
    private boolean myValid = true;
    private long myNextCheck = 0;
    private boolean myNoLicensedUpgrade = false;
    private volatile Future<?> myFuture;

    public void addFatalProblem(Problem e) {
      myProblems.add(e);
      myValid = false;
    }

    /**
     * Only sets the flag; it neither adds a problem nor invalidates.
     */
    public void addNotLicensedUpgrade(LicenseConsumer consumer) {
      myNoLicensedUpgrade = true;
    }

    public boolean isNoLicensedUpgrade() {
      return myNoLicensedUpgrade;
    }

    /**
     * Adds a problem without affecting validity.
     */
    public void addMessage(Problem problem) {
      myProblems.add(problem);
    }

    public boolean isValid() {
      return myValid;
    }

    /**
     * Keeps the earliest future time; 0 means none yet. Offers of 1000 then 500 (both future)
     * leave 500.
     */
    public void nextCheck(long nextCheck) {
      if (nextCheck < System.currentTimeMillis())
        return;
      if (myNextCheck == 0)
        myNextCheck = nextCheck;
      else
        myNextCheck = Math.min(myNextCheck, nextCheck);
    }

    public void armTimer(TimeService timeService, Computable<?> validationProcedure) {
      // Arms at most one timer per Validation, and none when no next check was set.
      if (myNextCheck <= 0 || myFuture != null)
        return;
      myFuture = timeService.invokeOn(Lifespan.FOREVER, myNextCheck, ThreadGate.LONG, validationProcedure);
    }

    public void cancelValidation() {
      Future<?> future = myFuture;
      if (future != null)
        future.cancel(false);
    }
  }

  /**
   * License seen by callers of getValidatedLicense; it re-reads the last validation on each
   * access, so it follows revalidations without being replaced.
   */
  private class LicenseImpl extends AppLicenseHolder.Delegating {
    private final AppLicenseHolder.Fixed myInvalid = new AppLicenseHolder.Fixed();

    {
      myInvalid.putValue(LicenseParameter.LICENSE_TYPE, LicenseType.INVALID.getName());
    }

    protected AppLicenseHolder getDelegate() throws LicenseException {
      Validation validation = myLastValidation;
      // With no validation yet, the raw stored license is used.
      return validation != null && !validation.isValid() ? myInvalid : myStorage.getRawLicense();
    }
  }
}
