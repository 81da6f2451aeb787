/*
 * Lists two licence versions, V1 and V2, visible only inside this package.
 */
package com.almworks.license.data;

enum LicenseVersion {
  V1, V2
}
