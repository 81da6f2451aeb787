/*
 * A thin actor over AppLicenseVerifier: getLicense passes on whatever licence the verifier reports
 * as validated. I18N reads the license texts under com/almworks/license/core through this class's
 * loader, in the current locale.
 */
package com.almworks.license.core;

import com.almworks.license.data.AppLicenseHolder;
import com.almworks.util.i18n.text.CurrentLocale;
import com.almworks.util.i18n.text.LocalizedAccessor;
import com.almworks.util.i18n.text.ResourceRoot;
import com.almworks.util.properties.Role;

/**
 * The licence as the verifier judges it; the texts of the licence subsystem.
 */
public class ApplicationLicenseManager {
  public static final Role<ApplicationLicenseManager> ROLE = Role.role(ApplicationLicenseManager.class);
  public static final LocalizedAccessor I18N = new CurrentLocale(ResourceRoot.create(ApplicationLicenseManager.class.getClassLoader(), "com/almworks/license/core/license"));
  private final AppLicenseVerifier myVerifier;

  /**
   * Package-private, yet RootContainer.registerActorClass can still build it, since it accepts
   * non-public constructors.
   */
  ApplicationLicenseManager(AppLicenseVerifier verifier) {
    myVerifier = verifier;
  }

  public AppLicenseHolder getLicense() {
    return myVerifier.getValidatedLicense();
  }
}
