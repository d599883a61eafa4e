/*
 * Singleton for the Base64 text of byte arrays, plus two processors that always throw.
 */
package com.autonavi.net.codec;

import java.util.Base64;

/**
 * Text form of binary fields (scan records in toString, the response context in ctx/ctx1):
 * standard Base64.
 */
public class ByteCodec {

  private static final ByteCodec INSTANCE = new ByteCodec();

  public static ByteCodec getInstance() {
    return INSTANCE;
  }

  /**
   * A null array gives null.
   */
  public String encode(final byte[] data) {
    return data == null ? null : Base64.getEncoder().encodeToString(data);
  }

  /**
   * Surrounding whitespace is trimmed first. Null text throws NullPointerException, and invalid
   * Base64 throws IllegalArgumentException.
   */
  public byte[] decode(final String text) {
    return Base64.getDecoder().decode(text.trim());
  }

  /**
   * The legacy triple-DES body transform. Its key belongs to the service and is not part of this
   * build, so both directions refuse to run.
   */
  public static Processor getEncryptor() {
    return LEGACY;
  }

  public static Processor getDecryptor() {
    return LEGACY;
  }

  public interface Processor {
    byte[] process(byte[] data);
  }

  /**
   * Shared by getEncryptor and getDecryptor. Every process call throws
   * UnsupportedOperationException, so callers get that rather than a result.
   */
  private static final Processor LEGACY = data -> {
    throw new UnsupportedOperationException("legacy triple-DES key not available");
  };
}
