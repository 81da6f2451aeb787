/*
 * A fixed set of four licence types, each with two flags: whether leases are counted and whether
 * an expiration date is required. Only Floating and Academic count leases, and only Academic
 * requires a date. forName maps a licence's type text back to one of these constants.
 */
package com.almworks.api.license;

import com.almworks.util.Enumerable;

/**
 * Licence types; the name is the text of the licence's LicenseType element.
 */
public class LicenseType extends Enumerable<LicenseType> {
  public static final LicenseType INVALID = new LicenseType("Invalid", false, false);
  public static final LicenseType NO_LICENSE = new LicenseType("NoLicense", false, false);
  public static final LicenseType FLOATING = new LicenseType("Floating", true, false);
  public static final LicenseType ACADEMIC = new LicenseType("Academic", true, true);

  private final boolean myLeaseCounted;
  private final boolean myRequiresExpirationDate;

  private LicenseType(String name, boolean leaseCounted, boolean requiresExpirationDate) {
    super(name);
    myLeaseCounted = leaseCounted;
    myRequiresExpirationDate = requiresExpirationDate;
  }

  public boolean isLeaseCounted() {
    return myLeaseCounted;
  }

  public boolean requiresExpirationDate() {
    return myRequiresExpirationDate;
  }

  /** The type of that name, INVALID for an unknown one. */
  public static LicenseType forName(String name) {
    // The match is exact and case-sensitive, so floating or a null name gives INVALID.
    for (LicenseType type : getAll(LicenseType.class))
      if (type.getName().equals(name))
        return type;
    return INVALID;
  }
}
