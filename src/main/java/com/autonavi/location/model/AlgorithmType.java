/*
 * Lists algorithm variants, each tied to a one-byte code so that wire values can be mapped back to
 * constants; fromCode and fromString do that lookup and return null for unknown codes.
 */
package com.autonavi.location.model;

/**
 * 算法版本类型
 * */
public enum AlgorithmType {
  NULL((byte) 0, "没有子算法类型"),

  MPOS((byte) 1, ""),

  PDR_SUBWAY((byte) 2, ""),

  INDOOR_SERVICE((byte) 3, "indoorService算法"),

  INBUILDING_V1((byte) 4, "inbuilding算法"),

  INBUILDING_V2((byte) 5, "inbuilding算法（版本2）"),

  STORE_IDENTIFICATION((byte) 6, "");

  private static final AlgorithmType[] VALUES = { NULL, MPOS, PDR_SUBWAY, INDOOR_SERVICE,
      INBUILDING_V1, INBUILDING_V2, STORE_IDENTIFICATION };

  /**
   * Codes 0 to 6 map to constants; any other byte, for example 7 or -1, falls to the default and
   * yields null, so callers must check.
   */
  public static AlgorithmType fromCode(final byte code) {
    switch (code) {
      case 0:
        return NULL;
      case 1:
        return MPOS;
      case 2:
        return PDR_SUBWAY;
      case 3:
        return INDOOR_SERVICE;
      case 4:
        return INBUILDING_V1;
      case 5:
        return INBUILDING_V2;
      case 6:
        return STORE_IDENTIFICATION;
      default:
        return null;
    }
  }

  private AlgorithmType(final byte code, final String description) {
    this.code = code;
    this.description = description;
  }

  public byte getCode() {
    return code;
  }

  /**
   * Parses decimal text into a byte first; null, non-numeric or out-of-range text such as "200"
   * throws inside and becomes null, while "4" gives INBUILDING_V1.
   */
  public static AlgorithmType fromString(final String string) {
    try {
      final byte val = Byte.parseByte(string);
      return fromCode(val);
    } catch (final Exception e) {
      return null;
    }
  }

  private byte code;

  private String description;

}
