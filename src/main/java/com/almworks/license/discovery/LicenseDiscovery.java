package com.almworks.license.discovery;

import com.almworks.util.collections.Modifiable;
import com.almworks.util.properties.Role;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface LicenseDiscovery {
  public static final Role<LicenseDiscovery> ROLE = Role.role("LID");

  /**
   * Returns instances listening for specified customerID.
   * Result may be out of date, see {@link #getDiscoveryTimestamp()}.
   *
   * @param customerID customerID of discovered instances
   * @return instances listening for customerID. Null result means that there were no known discoveries recently,
   *         empty collection means there were discoveries but none processed this customerID.
   */
  @Nullable("when there are no discovery results")
  public Collection<LicenseInstance> getReportedLicenseInstances(int customerID);

  public Modifiable getModifiable();

  /**
   * Initates license discovery hand shake. If there's a discovery already in progress, does nothing.
   */
  public void requestDiscovery();

  /**
   * The time (timestamp) when the last license discovery was finished.
   */
  public long getDiscoveryTimestamp();

  public long getDiscoveryDuration();
}
