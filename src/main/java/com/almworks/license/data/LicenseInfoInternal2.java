package com.almworks.license.data;

import com.almworks.util.collections.MultiMap;

import org.jetbrains.annotations.Nullable;

public interface LicenseInfoInternal2 extends LicenseInfoInternal {
  /**
   * @return a map of attributes by attribute name for feature or null if no such feature
   */
  @Nullable
  MultiMap<String, String> getFeature(String name) throws LicenseException;

  /**
   * Calling this may reload and re-verify the license.
   */
  LicenseVersion getVersion() throws LicenseException;
}
