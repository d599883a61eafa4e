/*
 * Enumerates protocol versions with a float code; parsing and printing both use the text of that
 * code.
 */
package com.autonavi.location.sdk.protocol.common.constant;

/**
 * Protocol version of a packet or response. The code is the decimal version (5.3 for V53) and
 * the text form is that number ("5.3"), as sent in the "ver" query and the XML Ver attribute.
 */
public enum ProtocolVersion {
  UNKNOWN(0F),

  INVALID(-1F),

  V10(1.0F),

  V20(2.0F),

  V30(3.0F),

  V40(4.0F),

  V41(4.1F),

  V42(4.2F),

  V43(4.3F),

  V44(4.4F),

  V45(4.5F),

  V46(4.6F),

  V47(4.7F),

  V48(4.8F),

  V49(4.9F),

  V50(5.0F),

  V51(5.1F),

  V52(5.2F),

  V53(5.3F);

  /**
   * Unknown text, including null, gives UNKNOWN.
   */
  public static ProtocolVersion fromString(final String string) {
    for (final ProtocolVersion version : values()) {
      // Only constants with a positive code are matched, so "INVALID" or "0.0" gives UNKNOWN and
      // INVALID is never returned. Matching is exact, so "5.30" gives UNKNOWN too.
      if (version.code > 0 && version.toString().equals(string)) {
        return version;
      }
    }
    return UNKNOWN;
  }

  private ProtocolVersion(final float code) {
    this.code = code;
  }

  public float getCode() {
    return code;
  }

  @Override
  public String toString() {
    // Float text: V45 prints 4.5 and V10 prints 1.0, while UNKNOWN and INVALID print their names.
    return code > 0 ? String.valueOf(code) : name();
  }

  private float code;
}
