/*
 * Static helpers whose inputs and outputs fit together. decryptLicense turns encrypted bytes into
 * plain bytes, createDocumentFromBytes parses bytes as XML, getNormalizedLicenseData flattens the
 * licence element into the bytes that were signed, and checkSignature checks those bytes against a
 * signature. Both keys are read from class-path resources on every call and are not cached. Each
 * failure becomes a LicenseException with its own code, so callers can see which step failed.
 * getDaysLeft judges expiry against the current clock.
 */
package com.almworks.license.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.almworks.util.Log;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import static com.almworks.license.data.LicenseException.*;

/**
 * Decryption, parsing and signature check of licence keys. The keys are serialized
 * java.security.Key objects read as class-path resources beside this class; they are not shipped.
 */
public class LicenseUtils {
  /**
   * One day in milliseconds: 86,400,000.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  public static void debug(String message) {
    Log.debug(message);
  }

  public static byte[] decryptLicense(byte[] encrypted) throws LicenseException {
    Key key = readKey("symmetric.key", Key.class, CANNOT_READ_SYMMETRIC_KEY, CANNOT_DESERIALIZE_SYMMETRIC_KEY,
      DESERIALIZED_SYMMETRIC_KEY_IS_NOT_KEY);
    try {
      // Only the key's algorithm name is given, so the provider's default mode and padding apply.
      Cipher cipher = Cipher.getInstance(key.getAlgorithm());
      cipher.init(Cipher.DECRYPT_MODE, key);
      return cipher.doFinal(encrypted);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new LicenseException(CANNOT_INITIALIZE_SYMMETRIC_CIPHER, e);
    } catch (InvalidKeyException e) {
      throw new LicenseException(CANNOT_USE_BAD_SYMMETRIC_KEY, e);
    } catch (GeneralSecurityException e) {
      // This catch gets only what the catches above miss, since those exceptions are its
      // subclasses, e.g. a doFinal failure from bad padding or a wrong block size.
      throw new LicenseException(CANNOT_DECRYPT, e);
    }
  }

  public static Document createDocumentFromBytes(byte[] bytes) throws LicenseException {
    SAXBuilder builder = new SAXBuilder();
    try {
      // Malformed XML gives BAD_XML_LICENSE; any other read failure has its own code.
      return builder.build(new ByteArrayInputStream(bytes));
    } catch (JDOMException e) {
      throw new LicenseException(BAD_XML_LICENSE, e);
    } catch (IOException e) {
      throw new LicenseException(WEIRD_IOEXCEPTION_WHEN_READING_XML_LICENSE, e);
    }
  }

  /**
   * The signed form: for each child but Signature, in document order, its name and attributes, then
   * "=trimmed text" or its own children in braces; one per line, UTF-8.
   */
  public static byte[] getNormalizedLicenseData(Element license) {
    StringBuilder b = new StringBuilder();
    normalize(license, b);
    return b.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static void normalize(Element element, StringBuilder b) {
    for (Object o : element.getChildren()) {
      Element e = (Element) o;
      // Signature children are skipped at every depth, not only under the root.
      if ("Signature".equals(e.getName()))
        continue;
      b.append(e.getName());
      for (Object a : e.getAttributes())
        b.append(' ').append(((Attribute) a).getName()).append("=\"").append(((Attribute) a).getValue()).append('"');
      // Example: <Owner id="1"><Name> A </Name></Owner> gives the lines Owner id="1"{ then Name=A
      // then }; text that sits beside child elements is left out.
      if (e.getChildren().isEmpty()) {
        b.append('=').append(e.getTextTrim()).append('\n');
      } else {
        b.append("{\n");
        normalize(e, b);
        b.append("}\n");
      }
    }
  }

  public static void checkSignature(byte[] data, byte[] signature) throws LicenseException {
    PublicKey key = readKey("public.key", PublicKey.class, CANNOT_READ_PUBLIC_KEY, CANNOT_DESERIALIZE_PUBLIC_KEY,
      DESERIALIZED_PUBLIC_KEY_IS_NOT_PUBLIC_KEY);
    boolean valid;
    try {
      // The algorithm follows the key, so an RSA key gives SHA1withRSA.
      Signature s = Signature.getInstance("SHA1with" + key.getAlgorithm());
      s.initVerify(key);
      s.update(data);
      valid = s.verify(signature);
    } catch (NoSuchAlgorithmException e) {
      throw new LicenseException(CANNOT_INITIALIZE_ASYMMETRIC_SIGNATURE, e);
    } catch (InvalidKeyException e) {
      throw new LicenseException(CANNOT_USE_BAD_ASYMMETRIC_KEY, e);
    } catch (SignatureException e) {
      // Also thrown when the signature bytes are malformed.
      throw new LicenseException(WEIRD_SIGNATURE_EXCEPTION, e);
    }
    // A well-formed signature that does not match gives LICENSE_INTEGRITY_VIOLATED.
    if (!valid)
      throw new LicenseException(LICENSE_INTEGRITY_VIOLATED);
  }

  /** Whole days left until the date, a started day counting as one. */
  public static int getDaysLeft(Date date) throws LicenseException {
    long left = date.getTime() - System.currentTimeMillis();
    // Zero or less left, including the exact instant, counts as expired.
    if (left <= 0)
      throw new LicenseException(LICENSE_EXPIRED);
    // Rounds up: 1 ms left gives 1, exactly 86,400,000 ms gives 1, and one ms more gives 2.
    return (int) ((left + DAY - 1) / DAY);
  }

  private static <K> K readKey(String name, Class<K> type, int absent, int unreadable, int wrongType) throws LicenseException {
    // A bare name resolves in this class's package on the class path.
    InputStream in = LicenseUtils.class.getResourceAsStream(name);
    if (in == null)
      throw new LicenseException(absent);
    Object key;
    // try-with-resources closes the stream even when reading fails.
    try (InputStream stream = in) {
      key = new ObjectInputStream(stream).readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new LicenseException(unreadable, e);
    }
    // A readable object of the wrong type gets its own code, separate from the codes for absent
    // and unreadable.
    if (!type.isInstance(key))
      throw new LicenseException(wrongType);
    return type.cast(key);
  }
}
