/*
 * Extends the provider to recognise a versioned license layout and to collect named features.
 * getLicenseElementFromRootElement prefers a licenseTerms child with version "2" and otherwise a
 * license child as version 1, recording the version as a side effect that getLicenseElement then
 * requires. For version 2, fillInfo also turns each named feature element and a root-level
 * licenseHints element into multimaps from child name to trimmed text. Feature and version reads
 * go through the parent's cached validity check.
 */
package com.almworks.license.data;

import com.almworks.util.collections.MultiMap;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class LicenseInfoProvider2 extends LicenseInfoProvider implements LicenseInfoInternal2 {
  /**
   * Rebuilt from scratch on each successful load, keyed by feature name.
   */
  private final Map<String, MultiMap<String, String>> myFeatures = Collections15.hashMap();
  private LicenseVersion myLicenseVersion = null;

  public LicenseInfoProvider2(@NotNull String licenseFile) {
    super(licenseFile);
  }

  LicenseInfoProvider2(@NotNull byte[] initBytes) {
    super(initBytes);
  }

  public synchronized MultiMap<String, String> getFeature(String name) throws LicenseException {
    checkValidLicense();
    return myFeatures.get(name);
  }

  public synchronized LicenseVersion getVersion() throws LicenseException {
    checkValidLicense();
    return myLicenseVersion;
  }

  protected void fillInfo(Element license, Document licenseDocument) {
    super.fillInfo(license, licenseDocument);
    myFeatures.clear();
    // The version was set earlier in the same load, since getLicenseElement runs before fillInfo;
    // version 1 licenses end up with no features.
    if(myLicenseVersion == null || myLicenseVersion == LicenseVersion.V1)
      return;
    List<Element> features = license.getChildren("feature");
    for(Element feature : features) {
      String featureName = feature.getAttributeValue("name");
      // Features without a name attribute are skipped; a repeated name replaces the earlier
      // feature's values.
      if(featureName == null)
        continue;
      addFeature(featureName, feature);
    }
    Element root = licenseDocument.getRootElement();
    Element hints = root.getChild("licenseHints");
    if(hints != null)
      addFeature("hints", hints);
  }

  private void addFeature(String featureName, Element feature) {
    MultiMap<String, String> values = MultiMap.create();
    List<Element> featureElements = feature.getChildren();
    for(Element element : featureElements) {
      String name = element.getName();
      String text = element.getTextTrim();
      // Repeated child names collect as several values under one key, in document order.
      values.add(name, text);
    }
    myFeatures.put(featureName, values);
  }

  protected Element getLicenseElement(Document licenseDocument) throws LicenseException {
    // Reset so a version left from a previous load cannot satisfy the check below.
    myLicenseVersion = null;
    Element element = super.getLicenseElement(licenseDocument);
    if(myLicenseVersion == null) {
      throw new LicenseException(LicenseException.WEIRD_NO_VERSION);
    }
    return element;
  }

  protected Element getLicenseElementFromRootElement(Element rootElement) throws LicenseException {
    List<Element> available = rootElement.getChildren("licenseTerms");
    if(available != null && available.size() > 0) {
      for(Element e : available) {
        String version = e.getAttributeValue("version");
        // The first licenseTerms with version "2" wins; a root with only version "3" terms and a
        // license child falls through to version 1.
        if("2".equals(version)) {
          myLicenseVersion = LicenseVersion.V2;
          return e;
        }
      }
    }
    Element license = rootElement.getChild("license");
    if(license != null) {
      myLicenseVersion = LicenseVersion.V1;
      return license;
    }
    // Thrown when the root has neither a version 2 licenseTerms nor a license child.
    throw new LicenseException(LicenseException.LICENSE_VERSION_UNKNOWN);
  }
}
