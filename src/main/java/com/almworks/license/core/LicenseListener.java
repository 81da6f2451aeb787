/*
 * Callback that LicenseStorage fires through the event router whenever the license path is
 * changed.
 */
package com.almworks.license.core;

public interface LicenseListener {
  void onLicenseChanged();
}
