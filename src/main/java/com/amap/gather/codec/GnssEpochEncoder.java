package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

public final class GnssEpochEncoder extends Table {

  /**
   * Writes a table with two fields in one go.
   */
  public static int encodeEpoch(a_2 stringTable, byte epoch, int weekNumber) {
    // The int field 1 is written before the byte field 0, so the wider value goes first regardless
    // of id.
    stringTable.f(2);
    GnssEpochEncoder.writeIntField1(stringTable, weekNumber);
    GnssEpochEncoder.writeByteField0(stringTable, epoch);
    return GnssEpochEncoder.finishMessage(stringTable);
  }

  public static void writeByteField0(a_2 stringTable, byte value) {
    stringTable.a(0, value, 0);
  }

  public static void writeIntField1(a_2 stringTable, int value) {
    stringTable.c(1, value, 0);
  }

  public static int finishMessage(a_2 stringTable) {
    return stringTable.e();
  }
}
