/*
 * Declares the enumerated license parameters, each pairing an element name with the Java type its
 * value converts to. getAllParameters returns every declared instance through Enumerable.getAll,
 * and LicenseInfoProvider reads one element per parameter from that collection. The private
 * constructor and private subclasses keep the set to the constants declared here.
 */
package com.almworks.license.data;

import com.almworks.api.license.LicenseType;
import com.almworks.util.Enumerable;

import java.util.Collection;
import java.util.Date;

public class LicenseParameter<T> extends Enumerable<LicenseParameter> {
  public static final LicenseParameter<String> USER_NAME = new StringParameter("UserName");
  public static final LicenseParameter<String> USER_COMPANY = new StringParameter("UserCompany");
  public static final LicenseParameter<Integer> CUSTOMER_ID = new IntParameter("CustomerID");
  public static final LicenseParameter<Date> EXPIRATION_DATE = new DateParameter("ExpirationDate");
  /**
   * Built with the base class directly, since no subclass exists for LicenseType values.
   */
  public static final LicenseParameter<LicenseType> LICENSE_TYPE = new LicenseParameter<LicenseType>("LicenseType", LicenseType.class);
  public static final LicenseParameter<String> ADDITIONAL_INFO = new StringParameter("AdditionalInfo");
  public static final LicenseParameter<Integer> MIN_BUILD = new IntParameter("MinBuild");
  public static final LicenseParameter<Integer> MAX_BUILD = new IntParameter("MaxBuild");
  public static final LicenseParameter<Integer> MAX_LEASE_COUNT = new IntParameter("MaxLeaseCount");
  public static final LicenseParameter<Date> MAX_RELEASE_DATE = new DateParameter("MaxReleaseDate");
  public static final LicenseParameter<Integer> REVOKED = new IntParameter("R");

  public static final Date NO_DATE = new Date(0); // 1970/1 0:00:00 GMT
  /**
   * One millisecond after NO_DATE, so the two dates never compare equal.
   */
  public static final Date BAD_DATE = new Date(1);

  /**
   * Readers convert stored strings with this class; Fixed.get passes it to
   * ProvidedAppLicense.getTyped.
   */
  private final Class<T> myClazz;

  private LicenseParameter(String name, Class<T> clazz) {
    super(name);
    myClazz = clazz;
  }

  public Class<T> getClazz() {
    return myClazz;
  }

  public static Collection<LicenseParameter> getAllParameters() {
    return getAll(LicenseParameter.class);
  }

  private static class StringParameter extends LicenseParameter<String> {
    public StringParameter(String name) {
      super(name, String.class);
    }
  }
  
  private static class DateParameter extends LicenseParameter<Date> {
    public DateParameter(String name) {
      super(name, Date.class);
    }
  }

  private static class IntParameter extends LicenseParameter<Integer> {
    public IntParameter(String name) {
      super(name, Integer.class);
    }
  }
  
}
