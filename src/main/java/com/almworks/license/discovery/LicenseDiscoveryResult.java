/*
 * Collects the instances found in one discovery round, grouped by customer ID. The service adds
 * instances while the round runs, then marks the result read-only and keeps it for queries. A new
 * instance is skipped if one already stored under the same customer ID has both an equal address
 * set and an equal user name.
 */
package com.almworks.license.discovery;

import com.almworks.util.collections.MultiMap;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class LicenseDiscoveryResult {
  private final MultiMap<Integer, LicenseInstanceImpl> myMap = MultiMap.create();
  private boolean myReadOnly = false;

  /**
   * Returns true when the instance is stored, and false when it is skipped as a duplicate or the
   * result is read-only.
   */
  public synchronized boolean add(LicenseInstanceImpl newInstance) {
    assert !myReadOnly : this;
    if (myReadOnly)
      return false;
    final int customerId = newInstance.getCustomerID();
    // check for duplicate
    final List<LicenseInstanceImpl> existingInstances = myMap.getAll(customerId);
    if (existingInstances != null) {
      // skip if the same IP set and the same user
      for (LicenseInstanceImpl instance : existingInstances) {
        final boolean sameHost = Util.equals(newInstance.getAddressSet(), instance.getAddressSet());
        if (sameHost) {
          final String userName = newInstance.getUserName();
          final boolean sameUser = Util.equals(userName, instance.getUserName());
          if (sameUser) {
            LocalLog.debug("skipping " + customerId + ":" + userName + ":" + newInstance.getPrimaryIP().getHostAddress());
            return false;
          }
        }
      }
    }
    myMap.add(customerId, newInstance);
    return true;
  }

  public void setReadOnly() {
    myReadOnly = true;
  }

  public synchronized Collection<LicenseInstance> get(int customerID) {
    final List<LicenseInstanceImpl> instances = myMap.getAll(customerID);
    // An unknown customer ID gives an empty collection rather than null, which the interface uses
    // to tell a finished round apart from no round.
    return instances != null ? (Collection)instances : Collections15.<LicenseInstance>emptyCollection();
  }
}
