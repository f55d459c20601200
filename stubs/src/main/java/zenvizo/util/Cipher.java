/* Stand-in for the maker's zenvizo.util.Cipher: the members Superviser calls, nothing more. */
package zenvizo.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible text cipher for stored passwords: AES under a key taken from the SHA-256 of the
 * given key, output in Base64. decrypt(k, crypt(k, x)) gives x back.
 */
public class Cipher {

  public static String crypt(String key, String clear) {
    byte[] b = run(javax.crypto.Cipher.ENCRYPT_MODE, key, clear.getBytes(StandardCharsets.UTF_8));
    return Base64.getEncoder().encodeToString(b);
  }

  /** Throws IllegalArgumentException if crypted was not made by crypt with the same key. */
  public static String decrypt(String key, String crypted) {
    byte[] b = run(javax.crypto.Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(crypted));
    return new String(b, StandardCharsets.UTF_8);
  }

  private static byte[] run(int mode, String key, byte[] in) {
    try {
      byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
      javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
      c.init(mode, new SecretKeySpec(Arrays.copyOf(k, 16), "AES"));
      return c.doFinal(in);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
