/*
 * Checked exception for license failures that carries an integer code for the reason. The declared
 * codes run from 0 to 34 without gaps; the two code-only constructors build a message that embeds
 * the number, while the third takes the message from the caller. LicenseInfoProvider reads getCode
 * to remember why a load failed and rethrows with that same code while the license stays invalid.
 */
package com.almworks.license.data;

import com.almworks.util.L;

public class LicenseException extends Exception {
  public static final int GENERAL_LICENSE_EXCEPTION = 0;

  public static final int NO_SIGNATURE_IN_LICENSE_DATA = 1;

  public static final int EMPTY_SIGNATURE_IN_LICENSE_DATA = 2;

  public static final int CANNOT_READ_PUBLIC_KEY = 3;

  public static final int CANNOT_DESERIALIZE_PUBLIC_KEY = 4;

  public static final int DESERIALIZED_PUBLIC_KEY_IS_NOT_PUBLIC_KEY = 5;

  public static final int DESERIALIZED_SYMMETRIC_KEY_IS_NOT_KEY = 6;

  public static final int CANNOT_READ_SYMMETRIC_KEY = 7;

  public static final int CANNOT_DESERIALIZE_SYMMETRIC_KEY = 8;

  public static final int CANNOT_READ_LICENSE_FILE = 9;

  public static final int CANNOT_INITIALIZE_SYMMETRIC_CIPHER = 10;

  public static final int CANNOT_USE_BAD_SYMMETRIC_KEY = 11;

  public static final int CANNOT_DECRYPT = 12;

  public static final int BAD_XML_LICENSE = 13;

  public static final int WEIRD_IOEXCEPTION_WHEN_READING_XML_LICENSE = 14;

  public static final int CANNOT_INITIALIZE_ASYMMETRIC_SIGNATURE = 15;

  public static final int CANNOT_USE_BAD_ASYMMETRIC_KEY = 16;

  public static final int WEIRD_SIGNATURE_EXCEPTION = 17;

  public static final int LICENSE_INTEGRITY_VIOLATED = 18;

  public static final int NO_LICENSE_TYPE = 19;

  public static final int NO_CUSTOMER_ID = 20;

  public static final int NO_USER_NAME = 21;

  public static final int NO_EXPIRATION_DATE = 22;

  public static final int LICENSE_MAX_BUILD_BREACHED = 23;

  public static final int BAD_EXPIRATION_DATE = 24;

  public static final int INVALID_LICENSE_TYPE = 25;

  public static final int LICENSE_REQUIRES_NEWER_BUILD = 26;

  public static final int LICENSE_EXPIRED = 27;

  public static final int LICENSE_TYPE_UNACCEPTABLE = 28;

  public static final int LICENSE_VERSION_UNKNOWN = 29;

  public static final int WEIRD_NO_VERSION = 30;

  public static final int WEIRD_NO_ENCODING = 31;

  public static final int REVOKED_LICENSE = 32;

  public static final int UPGRADES_SUBSCRIPTION_EXPIRED = 33;

  public static final int BETA_TIME_EXPIRED = 34;

  /**
   * Set once by each constructor; any int is accepted, including values outside the declared
   * constants.
   */
  private final int myCode;

  public LicenseException(int code) {
    this(code, null);
  }

  public LicenseException(int code, Throwable cause) {
    // The text built here embeds the code, so code 9 gives "No valid license (code 9)" before it
    // is handed to L.content.
    super(L.content("No valid license (code " + code + ")"), cause);
    myCode = code;
  }

  /**
   * This form has no cause; the given message replaces the generated one.
   */
  public LicenseException(String message, int code) {
    super(message);
    myCode = code;
  }

  public int getCode() {
    return myCode;
  }
}
