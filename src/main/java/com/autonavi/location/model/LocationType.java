/*
 * Lists location sources by signed byte code and links each to a group type taken from the code's
 * tens digit; fromCode and fromString map codes back to constants and return null for unmatched
 * ones.
 */
package com.autonavi.location.model;

public enum LocationType {
  GPS((byte) 0, ""),

  WIFI((byte) 1, ""),

  MIX((byte) 2, ""),

  CELL((byte) 3, ""),

  SECTOR((byte) 4, ""),

  CDMA_LNGLAT((byte) 5, ""),

  CITY((byte) 7, ""),

  FAILUR((byte) 8, ""),

  COSITE((byte) 9, ""),

  SF_WIFI((byte) 14, ""),

  SF_CELL((byte) 24, ""),

  INDOOR((byte) -1, ""),

  GOOGLE((byte) -2, ""),

  SKYHOOK((byte) -4, ""),

  ACCURATE((byte) -5, "");

  private static final LocationType[] VALUES = { GPS, WIFI, MIX, CELL, SECTOR, CDMA_LNGLAT, CITY,
      FAILUR, COSITE, SF_WIFI, SF_CELL, INDOOR, GOOGLE, SKYHOOK, ACCURATE };

  /**
   * Codes 6 and 10 to 13 have no constant, so they return null like any other unlisted byte.
   */
  public static LocationType fromCode(final byte code) {
    switch (code) {
      case 0:
        return GPS;
      case 1:
        return WIFI;
      case 2:
        return MIX;
      case 3:
        return CELL;
      case 4:
        return SECTOR;
      case 5:
        return CDMA_LNGLAT;
      case 7:
        return CITY;
      case 8:
        return FAILUR;
      case 9:
        return COSITE;
      case 14:
        return SF_WIFI;
      case 24:
        return SF_CELL;
      case -1:
        return INDOOR;
      case -2:
        return GOOGLE;
      case -4:
        return SKYHOOK;
      case -5:
        return ACCURATE;
      default:
        return null;
    }
  }

  /**
   * Null, non-numeric or out-of-range text throws inside parseByte and becomes null; "24" gives
   * SF_CELL.
   */
  public static LocationType fromString(final String string) {
    try {
      final byte val = Byte.parseByte(string);
      return fromCode(val);
    } catch (final Exception e) {
      return null;
    }
	}

	public LocationType getGroup() {
		return this.group;
	}

  private LocationType(final byte code, final String description) {
    this.code = code;
    this.description = description;
    // Integer division truncates toward zero: 14 gives group 1 (WIFI), 24 gives 2 (MIX), and
    // single digits, including negatives like -5, give 0, making the type its own group. The group
    // constant must be declared earlier, because a later one is still null while constants are
    // built.
    byte groupCode = (byte) (code / 10);
    if (groupCode == 0) {
      this.group = this;
    } else {
      this.group = LocationType.fromCode(groupCode);
    }
  }

  public byte getCode() {
    return code;
  }

  private byte code;

  private String description;

  private LocationType group;
}
