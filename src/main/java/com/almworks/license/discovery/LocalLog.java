/*
 * Sends license-discovery debug messages to the shared log with a fixed banner prefix, but only
 * when the debug-license environment flag is set.
 */
package com.almworks.license.discovery;

import com.almworks.api.install.TrackerProperties;
import com.almworks.util.Env;

import org.almworks.util.Log;

class LocalLog {
  /**
   * Read once when the class loads, so changing the flag later has no effect.
   */
  private static final boolean DEBUG_LD = Env.getBoolean(TrackerProperties.DEBUG_LICENSE);
  private static final String BANNER = "  ::ld::  ";

  public static void debug(String s) {
    if (DEBUG_LD)
      Log.debug(BANNER + s);
  }

  public static void debug(Throwable t) {
    if (DEBUG_LD)
      Log.debug(BANNER, t);
  }

  public static void debug(String s, Throwable t) {
    if (DEBUG_LD)
      Log.debug(BANNER + s, t);
  }
}
