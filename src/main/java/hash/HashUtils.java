/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex digits.
 */
package hash;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

  public static String md5Hex(final String data) {
    try {
      final MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(data.getBytes("UTF-8"));
      final byte[] messageDigest = digest.digest();
      // Signum 1 keeps the value positive. %032x pads leading zeros, so a digest starting with a
      // zero byte still gives 32 characters.
      final BigInteger number = new BigInteger(1, messageDigest);
      return String.format("%032x", number);
    } catch (NoSuchAlgorithmException|UnsupportedEncodingException e) {
      // Returns null if MD5 or UTF-8 is unavailable.
      return null;
    }
  }
}
