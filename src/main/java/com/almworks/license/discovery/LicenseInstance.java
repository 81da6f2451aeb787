/*
 * Describes one application instance seen in a discovery round: its addresses, customer ID, start
 * time and user name. The two shared helpers sort instances by start time and select the instances
 * that represent this JVM.
 */
package com.almworks.license.discovery;

import com.almworks.util.commons.Condition;

import java.net.InetAddress;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LicenseInstance {
  public static final Comparator<LicenseInstance> ORDER_BY_START_TIME = new OrderByStartTime();
  public static final Condition<LicenseInstance> SELF_INSTANCE = new SelfInstance();

  /**
   * @return true iff this instance represents this jvm (same username and same IP)
   */
  public boolean isSelfInstance();

  @NotNull
  public InetAddress getPrimaryIP();

  @NotNull
  public InetAddress[] getIP();

  public int getCustomerID();

  /**
   * @return app startup time (timestamp since the epoch) of the instance
   */
  public long getApplicationStartTime();

  @Nullable
  public String getUserName();

  static class OrderByStartTime implements Comparator<LicenseInstance> {
    /**
     * Compares explicitly instead of subtracting, so large start times cannot overflow into the
     * wrong sign; equal times give 0.
     */
    public int compare(LicenseInstance o1, LicenseInstance o2) {
      long t1 = o1.getApplicationStartTime();
      long t2 = o2.getApplicationStartTime();
      if (t1 < t2)
        return -1;
      else if (t1 > t2)
        return 1;
      else
        return 0;
    }
  }

  static class SelfInstance extends Condition<LicenseInstance> {
    public boolean isAccepted(LicenseInstance value) {
      return value.isSelfInstance();
    }
  }
}
