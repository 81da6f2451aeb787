/*
 * Registers the license subsystem's actors with the root container: license manager, discovery
 * service, storage, verifier, two anonymous notification actors, a current-time clock and the
 * license actions. The update checker is registered only when the disable.new.version.check
 * setting is false.
 */
package com.almworks.license.core;

import com.almworks.api.container.RootContainer;
import com.almworks.api.platform.ComponentDescriptor;
import com.almworks.license.actions.RegisterLicenseActions;
import com.almworks.license.data.LicenseEnv;
import com.almworks.license.discovery.LicenseDiscovery;
import com.almworks.license.discovery.LicenseDiscoveryService;
import com.almworks.license.notification.LicenseStateNotification;
import com.almworks.license.update.UpdateCheckerImpl;
import com.almworks.util.Env;
import com.almworks.util.properties.Role;

public class LicenseComponentDescriptor implements ComponentDescriptor {
  public void registerActors(RootContainer rootContainer) {
    rootContainer.registerActorClass(ApplicationLicenseManager.ROLE, ApplicationLicenseManager.class);
    rootContainer.registerActorClass(LicenseDiscovery.ROLE, LicenseDiscoveryService.class);
    rootContainer.registerActorClass(LicenseStorage.ROLE, LicenseStorage.class);
    // LicenseEnv is registered as an instance rather than a class, so its getNow reports
    // wall-clock milliseconds from System.currentTimeMillis.
    rootContainer.registerActor(new LicenseEnv() {
      public long getNow() {
        return System.currentTimeMillis();
      }
    });
    rootContainer.registerActorClass(Role.anonymous(), LicenseStateNotification.class);
    rootContainer.registerActorClass(AppLicenseVerifier.ROLE, AppLicenseVerifier.class);
    rootContainer.registerActorClass(Role.anonymous(), StartupNotification.class);

    if (!Env.getBoolean("disable.new.version.check")) {
      rootContainer.registerActorClass(UpdateCheckerImpl.ROLE, UpdateCheckerImpl.class);
    }

    RegisterLicenseActions.register(rootContainer);
  }

}
