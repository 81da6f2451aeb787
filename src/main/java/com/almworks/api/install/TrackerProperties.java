package com.almworks.api.install;

/**
 * Names of options.
 */
public class TrackerProperties {
  public static final String DEBUG_LICENSE = "debug.license";
}
