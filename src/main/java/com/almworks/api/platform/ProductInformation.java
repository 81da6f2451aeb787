/*
 * Read-only facts about the running build. The build date may be null, as AboutDialog checks, and
 * BuildNumber holds only a major int.
 */
package com.almworks.api.platform;

import java.util.Date;

/**
 * Name, version and build of the running program.
 */
public interface ProductInformation {
  String getName();

  String getVersion();

  BuildNumber getBuildNumber();

  Date getBuildDate();

  String getVersionType();

  class BuildNumber {
    private final int myMajor;

    public BuildNumber(int major) {
      myMajor = major;
    }

    public int getMajor() {
      return myMajor;
    }
  }
}
