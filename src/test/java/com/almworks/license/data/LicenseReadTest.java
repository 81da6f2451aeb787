/*
 * Tests how license data is read: load errors from bytes, files and keys, LicenseUtils error
 * codes, normalized data without the signature, the V1 and V2 XML layouts, and conversion of raw
 * strings to typed values. Each failure is a LicenseException whose numeric code the tests
 * compare. The Parsed helper runs the parse steps of LicenseInfoProvider2 on plain XML and empties
 * checkValidLicense, so layouts can be tested without a signed key. ProvidedAppLicense wraps such
 * a provider as an AppLicenseHolder.
 */
package com.almworks.license.data;

import com.almworks.api.license.LicenseType;
import com.almworks.api.license.LicensedFeatures;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

import static org.junit.Assert.*;

public class LicenseReadTest {
  private static final String V2 = "<root><licenseTerms version='1'><UserName>old</UserName></licenseTerms>"
    + "<licenseTerms version='2'><UserName> Ann </UserName><LicenseType>Floating</LicenseType>"
    + "<feature name='jira'><url>u1</url><url>u2</url></feature><feature><url>x</url></feature></licenseTerms>"
    + "<licenseHints><url>h</url></licenseHints></root>";

  @Test
  public void keysAndFilesAreRefused() {
    // fromBytes and readFile throw nothing here, because the test declares no checked exception.
    // Their errors only surface on the first accessor call that assertCode makes.
    assertCode(LicenseException.CANNOT_READ_SYMMETRIC_KEY, ProvidedAppLicense.fromBytes(new byte[] {1, 2}), false);
    // A missing file is reported from hasFeature, just as bad key bytes are reported from get.
    assertCode(LicenseException.CANNOT_READ_LICENSE_FILE, ProvidedAppLicense.readFile("/no/such/file.license"), true);
    try {
      // A one-byte key cannot be read as a public key, so the check stops with that code.
      LicenseUtils.checkSignature(new byte[1], new byte[1]);
      fail();
    } catch (LicenseException e) {
      assertEquals(LicenseException.CANNOT_READ_PUBLIC_KEY, e.getCode());
    }
  }

  /**
   * The feature flag chooses which accessor raises the deferred error. Either way, the message
   * must read "No valid license (code N)" with the same code.
   */
  private static void assertCode(int code, AppLicenseHolder holder, boolean feature) {
    try {
      if (feature)
        holder.hasFeature("jira");
      else
        holder.get(LicenseParameter.LICENSE_TYPE);
      fail();
    } catch (LicenseException e) {
      assertEquals(code, e.getCode());
      assertEquals("No valid license (code " + code + ")", e.getMessage());
    }
  }

  @Test
  public void utilErrors() throws LicenseException {
    try {
      // The b element is never closed, so the bytes are not well-formed XML and give
      // BAD_XML_LICENSE.
      LicenseUtils.createDocumentFromBytes("<a><b></a>".getBytes());
      fail();
    } catch (LicenseException e) {
      assertEquals(LicenseException.BAD_XML_LICENSE, e.getCode());
    }
    try {
      // A date one second in the past throws LICENSE_EXPIRED rather than returning zero or a
      // negative count.
      LicenseUtils.getDaysLeft(new Date(System.currentTimeMillis() - 1000));
      fail();
    } catch (LicenseException e) {
      assertEquals(LicenseException.LICENSE_EXPIRED, e.getCode());
    }
    // 2 × 86400000 + 60000 ms is just over two days, and the result is 3, so a part day counts as
    // a whole one.
    assertEquals(3, LicenseUtils.getDaysLeft(new Date(System.currentTimeMillis() + 2 * 86400000L + 60000)));
  }

  @Test
  public void normalizedDataLeavesOutSignature() throws LicenseException {
    // The first two documents normalize to equal bytes even though one has spaces in A and the
    // other has a Signature element. The feature name attribute does count: f and g give different
    // bytes.
    byte[] plain = normalized("<r><license><A> 1 </A><feature name='f'><u>x</u></feature></license></r>");
    assertArrayEquals(plain, normalized("<r><license><A>1</A><Signature>c2ln</Signature><feature name='f'><u>x</u></feature></license></r>"));
    assertFalse(Arrays.equals(plain, normalized("<r><license><A>1</A><feature name='g'><u>x</u></feature></license></r>")));
  }

  private static byte[] normalized(String xml) throws LicenseException {
    return LicenseUtils.getNormalizedLicenseData(new Parsed(xml).myLicense);
  }

  @Test
  public void layouts() throws LicenseException {
    // The V1 layout keeps its terms in a license element with no version attribute.
    Parsed v1 = new Parsed("<root><license><UserName>Bob</UserName><feature name='jira'><url>u</url></feature></license></root>");
    assertEquals(LicenseVersion.V1, v1.getVersion());
    assertEquals("Bob", v1.getString(LicenseParameter.USER_NAME));
    // A parameter absent from the XML reads as an empty string through getString.
    assertEquals("", v1.getString(LicenseParameter.CUSTOMER_ID));
    // V1 gives no feature lookup: getFeature returns null even though a jira feature element is
    // present.
    assertNull(v1.getFeature("jira"));

    Parsed v2 = new Parsed(V2);
    assertEquals(LicenseVersion.V2, v2.getVersion());
    AppLicenseHolder holder = new ProvidedAppLicense(v2);
    assertEquals("Ann", holder.getString(LicenseParameter.USER_NAME));
    assertSame(LicenseType.FLOATING, holder.get(LicenseParameter.LICENSE_TYPE));
    // Through get, an absent MAX_BUILD is null, unlike the empty string that getString gives.
    assertNull(holder.get(LicenseParameter.MAX_BUILD));
    assertEquals(Arrays.asList("u1", "u2"), holder.getLockedUrls());
    // The licenseHints block is reachable as the feature named hints.
    assertEquals("h", holder.getFeatureValue("hints", LicensedFeatures.LOCK_URL));
    assertFalse(holder.hasFeature("other"));

    holder = new ProvidedAppLicense(new Parsed(V2.replace("'jira'", "'other'")));
    assertEquals(Collections.singletonList("h"), holder.getLockedUrls());
    // A V1 license with no hints gives an empty list, not null.
    assertEquals(Collections.emptyList(), new ProvidedAppLicense(v1).getLockedUrls());
    try {
      // An unknown version attribute is refused while parsing, before any value is read.
      new Parsed("<root><licenseTerms version='3'/></root>");
      fail();
    } catch (LicenseException e) {
      assertEquals(LicenseException.LICENSE_VERSION_UNKNOWN, e.getCode());
    }
  }

  @Test
  public void typedValues() throws LicenseException {
    assertNull(ProvidedAppLicense.getTyped(null, Date.class, "d"));
    assertNull(ProvidedAppLicense.getTyped("", String.class, "s"));
    assertEquals("a", ProvidedAppLicense.getTyped("a", String.class, "s"));
    assertNull(ProvidedAppLicense.getTyped("", Integer.class, "i"));
    assertEquals(Integer.valueOf(42), ProvidedAppLicense.getTyped("42", Integer.class, "i"));
    try {
      // Text that is not a number throws for Integer. Bad dates instead return the BAD_DATE marker
      // and throw nothing.
      ProvidedAppLicense.getTyped("4x", Integer.class, "i");
      fail();
    } catch (LicenseException e) {
      assertEquals(LicenseException.GENERAL_LICENSE_EXCEPTION, e.getCode());
    }
    assertSame(LicenseParameter.NO_DATE, ProvidedAppLicense.getTyped("", Date.class, "d"));
    // GregorianCalendar months count from 0, so 1 is February, and 2012 is a leap year.
    assertEquals(new GregorianCalendar(2012, 1, 29).getTime(), ProvidedAppLicense.getTyped("2012-02-29", Date.class, "d"));
    // 2011 has no 29 February, the dotted form is not accepted and trailing text is refused, so a
    // date must be a real yyyy-MM-dd day with nothing after it.
    for (String bad : new String[] {"2011-02-29", "29.02.2012", "2012-02-29x"})
      assertSame(bad, LicenseParameter.BAD_DATE, ProvidedAppLicense.getTyped(bad, Date.class, "d"));
    assertSame(LicenseType.ACADEMIC, ProvidedAppLicense.getTyped("Academic", LicenseType.class, "t"));
    // An unknown license type name maps to INVALID instead of throwing.
    assertSame(LicenseType.INVALID, ProvidedAppLicense.getTyped("Gold", LicenseType.class, "t"));
    assertSame(LicenseType.NO_LICENSE, AppLicenseHolder.Fixed.NO_LICENSE.get(LicenseParameter.LICENSE_TYPE));
  }

  /** Runs the parse steps of a load on plain XML; the key checks are behind it. */
  private static class Parsed extends LicenseInfoProvider2 {
    /**
     * Kept so that normalized() can pass the same element to getNormalizedLicenseData.
     */
    final Element myLicense;

    Parsed(String xml) throws LicenseException {
      super(new byte[0]);
      Document document = LicenseUtils.createDocumentFromBytes(xml.getBytes(StandardCharsets.UTF_8));
      // getLicenseElement must run first, because fillInfo takes its result along with the
      // document.
      myLicense = getLicenseElement(document);
      fillInfo(myLicense, document);
    }

    @Override
    void checkValidLicense() {
    }
  }
}
