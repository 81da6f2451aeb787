/*
 * Holds fixed build metadata as constant strings, each returned unchanged by its getter; nothing
 * is computed at runtime.
 */
package com.almworks.platform;

class ProductInfoProperties {
  private final String version = "3.8.5";
  private final String buildNumber = "16";
  private final String versionType = "RELEASE-PATCH";
  private final String productName = "Client for Jira";
  private final String buildDate = "2020/04/07 00:40 MSK";

  public String getVersion() {
    return version;
  }

  public String getBuildNumber() {
    return buildNumber;
  }

  public String getVersionType() {
    return versionType;
  }

  public String getProductName() {
    return productName;
  }

  /**
   * Build time comes back as preformatted text with a zone label, not as a date object.
   */
  public String getBuildDate() {
    return buildDate;
  }
}
