/*
 * Supplies the current time through getNow, as a long.
 */
package com.almworks.license.data;

public interface LicenseEnv {
  long getNow();
}
