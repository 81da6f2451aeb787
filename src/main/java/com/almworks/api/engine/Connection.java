package com.almworks.api.engine;

/**
 * A connection to one tracker.
 */
public interface Connection {
  boolean hasLicenseProblems();
}
