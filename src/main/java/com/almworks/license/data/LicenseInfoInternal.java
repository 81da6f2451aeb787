/*
 * Reads license parameters as strings and names the license's fixed carrier.
 */
package com.almworks.license.data;

public interface LicenseInfoInternal {
  String getString(LicenseParameter parameter) throws LicenseException;

  String getFixedCarrier();
}
