/*
 * Defines read access to a loaded license: typed and string parameter values plus named features
 * with typed values, each of which may throw LicenseException. getLockedUrls builds on
 * getFeatureValues, taking LOCK_URL from the "jira" feature and falling back to "hints" when that
 * list is empty. Delegating forwards each call to a holder obtained at call time and answers null,
 * false or an empty list when there is none. Fixed keeps parameter strings in a concurrent map,
 * reports no features, and provides the shared NO_LICENSE instance.
 */
package com.almworks.license.data;

import com.almworks.api.license.LicenseType;
import com.almworks.api.license.LicensedFeatures;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppLicenseHolder {
  public abstract String getString(LicenseParameter parameter) throws LicenseException;

  public abstract <T> T get(LicenseParameter<T> parameter) throws LicenseException;

  public abstract boolean hasFeature(String featureName) throws LicenseException;

  @Nullable
  public abstract <T> T getFeatureValue(String featureName, TypedKey<T> key) throws LicenseException;

  @NotNull
  public abstract <T> List<T> getFeatureValues(String featureName, TypedKey<T> key) throws LicenseException;

  @NotNull
  public final List<String> getLockedUrls() {
    List<String> list;
    try {
      list = getFeatureValues("jira", LicensedFeatures.LOCK_URL);
      // The "hints" feature is consulted only when "jira" yields no URLs; a non-empty "jira" list
      // is returned as is.
      if (list.isEmpty())
        list = getFeatureValues("hints", LicensedFeatures.LOCK_URL);
    } catch (LicenseException e) {
      list = null;
    }
    return Util.NN(list, Collections.<String>emptyList());
  }

  public static abstract class Delegating extends AppLicenseHolder {
    @Nullable
    protected abstract AppLicenseHolder getDelegate() throws LicenseException;

    public String getString(LicenseParameter parameter) throws LicenseException {
      AppLicenseHolder holder = getDelegate();
      return holder != null ? holder.getString(parameter) : null;
    }

    public <T> T get(LicenseParameter<T> parameter) throws LicenseException {
      AppLicenseHolder holder = getDelegate();
      return holder != null ? holder.get(parameter) : null;
    }

    public boolean hasFeature(String featureName) throws LicenseException {
      AppLicenseHolder holder = getDelegate();
      // A missing delegate means no feature at all.
      return holder != null && holder.hasFeature(featureName);
    }

    public <T> T getFeatureValue(String featureName, TypedKey<T> key) throws LicenseException {
      AppLicenseHolder holder = getDelegate();
      return holder != null ? holder.getFeatureValue(featureName, key) : null;
    }

    @NotNull
    public <T> List<T> getFeatureValues(String featureName, TypedKey<T> key) throws LicenseException {
      AppLicenseHolder holder = getDelegate();
      // Returning an empty list rather than null keeps the @NotNull contract when there is no
      // delegate.
      return holder != null ? holder.getFeatureValues(featureName, key) : Collections.<T>emptyList();
    }
  }

  public static class Fixed extends AppLicenseHolder {
    public static final AppLicenseHolder NO_LICENSE;

    static {
      // Only LICENSE_TYPE is stored, as the name of LicenseType.NO_LICENSE; every other parameter
      // has no string in the map.
      Fixed noLicense = new Fixed();
      noLicense.putValue(LicenseParameter.LICENSE_TYPE, LicenseType.NO_LICENSE.getName());
      NO_LICENSE = noLicense;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so putValue with a null argument throws
     * NullPointerException.
     */
    private final Map<LicenseParameter<?>, String> myValues = new ConcurrentHashMap<LicenseParameter<?>, String>();

    public Fixed() {
    }

    public void putValue(LicenseParameter<?> parameter, String value) {
      myValues.put(parameter, value);
    }

    public String getString(LicenseParameter parameter) throws LicenseException {
      return myValues.get(parameter);
    }

    public <T> T get(LicenseParameter<T> parameter) throws LicenseException {
      String s = myValues.get(parameter);
      // Values are kept as strings and converted on every read through
      // ProvidedAppLicense.getTyped, using the parameter's class and name.
      return ProvidedAppLicense.getTyped(s, parameter.getClazz(), parameter.getName());
    }

    public boolean hasFeature(String featureName) throws LicenseException {
      // Fixed holders carry parameters only, so every feature query below answers as if no feature
      // exists.
      return false;
    }

    public <T> T getFeatureValue(String featureName, TypedKey<T> key) throws LicenseException {
      return null;
    }

    @NotNull
    public <T> List<T> getFeatureValues(String featureName, TypedKey<T> key) throws LicenseException {
      return Collections.emptyList();
    }
  }
}
