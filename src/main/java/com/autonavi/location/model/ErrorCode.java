/*
 * Error codes of a response, each a short from 0 to 7, looked up by value.
 */
package com.autonavi.location.model;

/**
 * Error description sent in a response's rdesc field.
 */
public enum ErrorCode {
  OK((short) 0),

  FAILUR((short) 1),

  PRO_WRONG((short) 2),

  LICENSE_LIMIT((short) 3),

  KEY_LIMIT((short) 4),

  BLACK_LIST((short) 5),

  KEY_BLACK_LIST((short) 6),

  USER_BLACK_LIST((short) 7);

  public static ErrorCode fromCode(final short code) {
    // Linear search over the eight constants; an unknown code such as 9 returns null, so callers
    // must check for it.
    for (final ErrorCode errorCode : values()) {
      if (errorCode.code == code) {
        return errorCode;
      }
    }
    return null;
  }

  /**
   * Null, non-numeric or unknown text gives null.
   */
  public static ErrorCode fromString(final String string) {
    try {
      // Short.parseShort also rejects values outside the short range, so "40000" gives null as
      // well.
      return fromCode(Short.parseShort(string));
    } catch (final Exception e) {
      return null;
    }
  }

  private ErrorCode(final short code) {
    this.code = code;
  }

  public short getCode() {
    return code;
  }

  private short code;
}
