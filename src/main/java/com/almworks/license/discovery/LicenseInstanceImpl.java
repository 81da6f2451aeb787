/*
 * Holds one instance that the service builds from a received message. Its addresses are kept as a
 * set, which the discovery result compares to find duplicates. isSelfInstance asks the environment
 * for the current user name and addresses on each call, and it needs both the user name and the
 * primary address to match.
 */
package com.almworks.license.discovery;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LicenseInstanceImpl implements LicenseInstance {
  private final DiscoveryEnvironment myEnvironment;
  private final int myCustomerID;
  private final Set<InetAddress> myIP;
  private final InetAddress myPrimaryIP;
  private final long myStartTime;
  private final String myUserName;

  public LicenseInstanceImpl(@NotNull DiscoveryEnvironment environment, int customerID, @NotNull Collection<InetAddress> IP,
    @NotNull InetAddress primaryIP, long startTime, @Nullable String userName)
  {
    myEnvironment = environment;
    myCustomerID = customerID;
    // A set drops repeated addresses and ignores order, so two announcements that list the same
    // addresses in a different order count as the same host.
    myIP = Collections15.hashSet(IP);
    myPrimaryIP = primaryIP;
    myStartTime = startTime;
    myUserName = userName;
  }

  public int getCustomerID() {
    return myCustomerID;
  }

  public long getApplicationStartTime() {
    return myStartTime;
  }

  public String getUserName() {
    return myUserName;
  }

  /**
   * Returns a new array on each call, in the set's iteration order rather than the sender's order.
   */
  public InetAddress[] getIP() {
    return myIP.toArray(new InetAddress[myIP.size()]);
  }

  @NotNull
  public InetAddress getPrimaryIP() {
    InetAddress myPrimaryIP = this.myPrimaryIP;
    return myPrimaryIP;
  }

  public Set<InetAddress> getAddressSet() {
    return myIP;
  }

  public boolean isSelfInstance() {
    if (!Util.equals(myEnvironment.getUserName(), getUserName()))
      return false;
    final Collection<InetAddress> addresses = myEnvironment.getInetIP4Addresses();
    final InetAddress primaryIP = getPrimaryIP();
    if (!addresses.contains(primaryIP))
      return false;
    return true;
  }
}
