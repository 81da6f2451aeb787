// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-GCM with a built-in protocol key (the same in every instance; not a licence key): IV, then sealed data.
public class WeakEncryption {
  private static final SecretKeySpec KEY = new SecretKeySpec("ld-protocol-k-01".getBytes(StandardCharsets.US_ASCII), "AES");
  private static final int IV = 12;
  private static final SecureRandom RANDOM = new SecureRandom();

  public static byte[] encrypt(byte[] plain) throws IOException {
    try {
      byte[] iv = new byte[IV];
      RANDOM.nextBytes(iv);
      byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
      byte[] r = Arrays.copyOf(iv, IV + sealed.length);
      System.arraycopy(sealed, 0, r, IV, sealed.length);
      return r;
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  public static byte[] decrypt(byte[] data) throws GeneralSecurityException {
    if (data == null || data.length < IV + 16)
      throw new GeneralSecurityException("short data");
    return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV)).doFinal(data, IV, data.length - IV);
  }

  private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
    Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
    c.init(mode, KEY, new GCMParameterSpec(128, iv));
    return c;
  }
}
