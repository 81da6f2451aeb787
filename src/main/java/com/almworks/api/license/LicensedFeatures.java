/*
 * Declares a single String-typed key, created under the name url.
 */
package com.almworks.api.license;

import org.almworks.util.TypedKey;

public interface LicensedFeatures {
  TypedKey<String> LOCK_URL = TypedKey.create("url");
}
