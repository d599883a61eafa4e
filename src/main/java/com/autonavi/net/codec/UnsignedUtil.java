/*
 * Widens a signed short to its unsigned value by keeping the low 16 bits, so -1 becomes 65535.
 */
package com.autonavi.net.codec;

public class UnsignedUtil {

  public static int toUnsignedInt(final short input) {
    return 0xffff & ((int) input);
  }
}
