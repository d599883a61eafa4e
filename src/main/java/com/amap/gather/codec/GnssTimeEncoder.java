package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

public final class GnssTimeEncoder extends Table {

  /**
   * Writes a table with two fields in one go.
   */
  public static int encodeTime(a_2 stringTable, int sc, int bias) {
    // Both fields are ints. bias, field 1, is written before sc, field 0, so the highest id goes
    // first.
    stringTable.f(2);
    GnssTimeEncoder.writeIntField1(stringTable, bias);
    GnssTimeEncoder.writeIntField0(stringTable, sc);
    return GnssTimeEncoder.finishMessage(stringTable);
  }

  /**
   * sc is field 0, even though it is written last.
   */
  public static void writeIntField0(a_2 stringTable, int value) {
    stringTable.c(0, value, 0);
  }

  public static void writeIntField1(a_2 stringTable, int value) {
    stringTable.c(1, value, 0);
  }

  public static int finishMessage(a_2 stringTable) {
    return stringTable.e();
  }
}
