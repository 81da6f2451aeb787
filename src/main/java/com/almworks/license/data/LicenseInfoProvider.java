/*
 * Loads a license from a file path or from bytes given at construction, verifies it and serves its
 * parameters as trimmed strings. Each synchronized read goes through checkValidLicense, which
 * reuses the cached values for ten seconds after a successful load and otherwise reloads: read the
 * bytes, decrypt, parse XML, pick the license element, check its signature over the normalized
 * data, then fill the map. A failed load records its error code and rethrows, and the next read
 * tries again. Subclasses change which element is chosen and what is extracted by overriding
 * getLicenseElementFromRootElement and fillInfo.
 */
package com.almworks.license.data;

import com.almworks.util.LogHelper;
import com.almworks.util.files.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.almworks.util.Collections15;
import org.apache.commons.codec.binary.Base64;
import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class LicenseInfoProvider implements LicenseInfoInternal {
  /**
   * Milliseconds, since it is compared with System.currentTimeMillis: 10000 keeps a loaded license
   * for 10 seconds.
   */
  private static final long LOADED_LICENSE_TTL = 10000;
  /**
   * Holds one entry per declared parameter after a load, with an empty string for any element the
   * license lacks.
   */
  private final Map<LicenseParameter, String> myInfo = Collections15.hashMap();
  private final String myLicenseFile;
  private boolean myLicenseValid = false;
  private int myLicenseErrorCode = 0;
  private long myLastLicenseLoadTime = 0;
  private final byte[] myInitBytes;

  public LicenseInfoProvider(@NotNull String licenseFile) {
    this(licenseFile, null);
  }

  /**
   * Package-private; these bytes are handed back by loadLicenseFile on every reload and never
   * re-read from disk.
   */
  LicenseInfoProvider(@NotNull byte[] initBytes) {
    this(null, initBytes);
    assert initBytes != null;
  }

  private LicenseInfoProvider(String licenseFile, byte[] licenseBytes) {
    // At least one source must be given; the file is null for byte-based providers and the bytes
    // are null for file-based ones.
    LogHelper.assertError(licenseFile != null || licenseBytes != null);
    myLicenseFile = licenseFile;
    myInitBytes = licenseBytes;
  }

  public synchronized String getString(LicenseParameter parameter) throws LicenseException {
    checkValidLicense();
    return myInfo.get(parameter);
  }

  /**
   * The license file path, or null when the provider was built from bytes.
   */
  public String getFixedCarrier() {
    return myLicenseFile;
  }

  /**
   * Not synchronized itself; the public readers call it while holding the object lock. Example:
   * loaded at time 5000, reads from 5000 to 14999 use the cache, a read at 15000 reloads, and a
   * clock that moved back below 5000 also forces a reload.
   */
  void checkValidLicense() throws LicenseException {
    if(myLicenseValid && myInfo.size() > 0) {
      long now = System.currentTimeMillis();
      if(now >= myLastLicenseLoadTime && now < myLastLicenseLoadTime + LOADED_LICENSE_TTL)
        return;
    }
    loadLicense();
    // Stamped after loading finishes, so the ten-second window starts at the end of the load.
    myLastLicenseLoadTime = System.currentTimeMillis();
    if(!myLicenseValid) {
      throw new LicenseException(myLicenseErrorCode);
    }
  }

  private void loadLicense() throws LicenseException {
    LicenseUtils.debug("-- li loading");
    try {
      // Cleared first so any step that fails leaves the provider marked invalid.
      myLicenseValid = false;
      byte[] encryptedLicenseBytes = loadLicenseFile();
      byte[] unencryptedLicenseBytes = LicenseUtils.decryptLicense(encryptedLicenseBytes);
      Document licenseDocument = LicenseUtils.createDocumentFromBytes(unencryptedLicenseBytes);
      Element license = getLicenseElement(licenseDocument);
      byte[] normalizedLicenseData = LicenseUtils.getNormalizedLicenseData(license);
      byte[] signatureBytes = getSignatureBytes(license);
      LicenseUtils.checkSignature(normalizedLicenseData, signatureBytes);
      // fillInfo is reached only when every earlier step returned without an exception.
      fillInfo(license, licenseDocument);
      myLicenseValid = true;
    } catch (LicenseException e) {
      // The code is kept for later; old values may stay in myInfo, but the false flag forces a
      // reload on the next read.
      myLicenseErrorCode = e.getCode();
      myLicenseValid = false;
      throw e;
    }
  }

  protected void fillInfo(Element license, Document licenseDocument) {
    // Cleared so values from an earlier license never survive into the new one.
    myInfo.clear();
    for(LicenseParameter parameter : LicenseParameter.getAllParameters()) {
      Element paramElement = license.getChild(parameter.getName());
      // A missing element maps to an empty string, so getString returns null only for a parameter
      // that was never put.
      String value = paramElement == null ? "" : paramElement.getTextTrim();
      myInfo.put(parameter, value);
    }
  }

  protected Element getLicenseElement(Document licenseDocument) throws LicenseException {
    Element rootElement = licenseDocument.getRootElement();
    return getLicenseElementFromRootElement(rootElement);
  }

  protected Element getLicenseElementFromRootElement(Element rootElement) throws LicenseException { // return license element from root element
    // Takes the first child named license, or null when there is none.
    return rootElement.getChild("license");
  }

  /**
   * load license bytes given at construction, or the license file from disk
   * @return byte[] of license
   * @throws LicenseException if license file cannot be read
   */
  private byte[] loadLicenseFile() throws LicenseException {

    // Given bytes take precedence; the same array is returned on every call.
    if (myInitBytes != null) {
      return myInitBytes;

    } else try {

      if(myLicenseFile == null) {
        // This LicenseException is not an IOException, so it passes the catch below unchanged.
        throw new LicenseException(LicenseException.CANNOT_READ_LICENSE_FILE);
      } else {
        File licenseFile = new File(myLicenseFile);
        byte[] fileContents = FileUtil.loadFile(licenseFile);

        return fileContents;
      }

    } catch (IOException e) {
      // The IOException is kept as the cause under the CANNOT_READ_LICENSE_FILE code.
      throw new LicenseException(LicenseException.CANNOT_READ_LICENSE_FILE, e);
    }
  }

  /**
   * converts signature string to signature bytes
   * @param licenseElement dom element holding the license terms
   * @return signature bytes
   * @throws LicenseException if signature is missing or empty
   */
  private byte[] getSignatureBytes(Element licenseElement) throws LicenseException {
    Element signatureElement = licenseElement.getChild("Signature");
    if(signatureElement == null) {
      throw new LicenseException(LicenseException.NO_SIGNATURE_IN_LICENSE_DATA);
    }
    String signatureString = signatureElement.getTextTrim();
    // The text is trimmed first, so a signature made only of whitespace counts as empty.
    if(signatureString.length() == 0) {
      throw new LicenseException(LicenseException.EMPTY_SIGNATURE_IN_LICENSE_DATA);
    } else {
      return Base64.decodeBase64(signatureString.getBytes());
    }
  }
}
