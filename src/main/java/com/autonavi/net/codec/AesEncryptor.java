/*
 * Encrypts a string's bytes with the cipher held in a field and returns the result as hexadecimal
 * text built byte by byte.
 */
package com.autonavi.net.codec;

import javax.crypto.Cipher;

public class AesEncryptor {

  public String encrypt(final String in) {
    // Null and empty input come back unchanged without touching the cipher.
    if (in == null || in.length() == 0) {
      return in;
    }

    String result = null;
    // Any failure in encoding or encryption is swallowed and reported as a null result.
    try {
      final byte[] resultBytes = this.cipher.doFinal(in.getBytes(AesEncryptor.charsetName));
      result = toHex(resultBytes);
    } catch (final Exception e) {
      result = null;
    }

    return result;
  }

  private String toHex(final byte[] bytes) {
    final StringBuilder sb = new StringBuilder();

    for (final byte value : bytes) {
      // Masking with 0xFF reads the byte as unsigned, so -1 becomes ff, not a negative number.
      final String hex = Integer.toHexString(value & 0xFF);
      if (hex.length() == 1) {
        sb.append(String.format("", hex));
      } else {
        sb.append(hex);
      }
    }

    return sb.toString();
  }

  private Cipher cipher = null;

  private static String transformation = "AES/CBC/PKCS5Padding";

  private static String charsetName = "";
}
