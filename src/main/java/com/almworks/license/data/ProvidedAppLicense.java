/*
 * Wraps a LicenseInfoProvider2, built from a key file path or from key bytes, and exposes its
 * parameters as raw strings, typed values and feature values. Typed reads fetch the string from
 * the provider and convert it with getTyped. getTyped turns empty text into null, or into NO_DATE
 * for dates, parses integers and strict yyyy-MM-dd dates, and resolves licence types by name.
 * Feature lookups get a MultiMap from the provider and return the values stored under a key's
 * name.
 */
package com.almworks.license.data;

import com.almworks.api.license.LicenseType;
import com.almworks.util.collections.MultiMap;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.almworks.util.TypedKey;
import org.jetbrains.annotations.NotNull;

/**
 * A licence read from a key file or key bytes. Nothing is read until a getter is called; each
 * getter throws the LicenseException of the step that failed.
 */
public class ProvidedAppLicense extends AppLicenseHolder {
  /** Licence dates, read in the local time zone. */
  private static final String DATE_FORMAT = "yyyy-MM-dd";
  private final LicenseInfoProvider2 myProvider;

  ProvidedAppLicense(LicenseInfoProvider2 provider) {
    myProvider = provider;
  }

  public static ProvidedAppLicense readFile(String path) {
    return new ProvidedAppLicense(new LicenseInfoProvider2(path));
  }

  public static ProvidedAppLicense fromBytes(byte[] bytes) {
    return new ProvidedAppLicense(new LicenseInfoProvider2(bytes));
  }

  public String getString(LicenseParameter parameter) throws LicenseException {
    return myProvider.getString(parameter);
  }

  /**
   * Reads the raw string, then converts it to the parameter's class; a class that getTyped does
   * not handle raises IllegalArgumentException.
   */
  public <T> T get(LicenseParameter<T> parameter) throws LicenseException {
    return getTyped(getString(parameter), parameter.getClazz(), parameter.getName());
  }

  /**
   * A feature counts as present whenever the provider returns a map for it, even an empty one.
   */
  public boolean hasFeature(String featureName) throws LicenseException {
    return myProvider.getFeature(featureName) != null;
  }

  public <T> T getFeatureValue(String featureName, TypedKey<T> key) throws LicenseException {
    List<T> values = getFeatureValues(featureName, key);
    // Null when the feature or the key is missing, otherwise the first value stored under the
    // key's name.
    return values.isEmpty() ? null : values.get(0);
  }

  /** Feature values are strings, so T must be String. */
  @NotNull
  @SuppressWarnings("unchecked")
  public <T> List<T> getFeatureValues(String featureName, TypedKey<T> key) throws LicenseException {
    MultiMap<String, String> feature = myProvider.getFeature(featureName);
    List<String> values = feature == null ? null : feature.getAll(key.getName());
    // The double cast only retypes the list of strings; the result is a read-only view of the list
    // getAll returned.
    return values == null ? Collections.<T>emptyList() : Collections.unmodifiableList((List<T>) (List<?>) values);
  }

  static <T> T getTyped(String value, Class<T> clazz, String name) throws LicenseException {
    // A missing parameter gives null for every class, before the class is even checked.
    if (value == null)
      return null;
    Object result;
    if (clazz == String.class) {
      result = value.isEmpty() ? null : value;
    } else if (clazz == Integer.class) {
      try {
        result = value.isEmpty() ? null : Integer.valueOf(value);
      } catch (NumberFormatException e) {
        throw new LicenseException(LicenseException.GENERAL_LICENSE_EXCEPTION, e);
      }
    } else if (clazz == Date.class && value.isEmpty()) {
      result = LicenseParameter.NO_DATE;
    } else if (clazz == Date.class) {
      SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
      // Strict parsing rejects a day or month out of range instead of rolling it into the next
      // month.
      format.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date date = format.parse(value, pos);
      // Trailing text makes the date bad: for an 11-character value, a date followed by one extra
      // letter, parsing stops at index 10, which is below 11, so BAD_DATE is returned.
      result = date == null || pos.getIndex() < value.length() ? LicenseParameter.BAD_DATE : date;
    } else if (clazz == LicenseType.class) {
      result = LicenseType.forName(value);
    } else {
      throw new IllegalArgumentException(name + ": " + clazz);
    }
    return clazz.cast(result);
  }
}
