package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

/**
 * The parameters of encodeTimeCorrection follow field ids 0 to 11 in order.
 */
public final class GnssTimeCorrectionEncoder extends Table {

  /**
   * Writes a table with 12 fields in one go, widest values first.
   */
  public static int encodeTimeCorrection(a_2 stringTable, long a0, long a1, long a2, int dtls, double delta, double rt, double wn, float st, float sr, float sp, long tot, int wnt) {
    // All 12 ids are used, so a new field needs this count raised.
    stringTable.f(12);
    // The 8-byte values go first by descending id (10, 6, 5, 4, 2, 1, 0), then the 4-byte ints and
    // floats (11, 9, 8, 7, 3).
    GnssTimeCorrectionEncoder.writeLongField10(stringTable, tot);
    GnssTimeCorrectionEncoder.writeDoubleField6(stringTable, wn);
    GnssTimeCorrectionEncoder.writeDoubleField5(stringTable, rt);
    GnssTimeCorrectionEncoder.writeDoubleField4(stringTable, delta);
    GnssTimeCorrectionEncoder.writeLongField2(stringTable, a2);
    GnssTimeCorrectionEncoder.writeLongField1(stringTable, a1);
    GnssTimeCorrectionEncoder.writeLongField0(stringTable, a0);
    // wnt and dtls are the only int fields. wnt goes through b, while dtls goes through c.
    GnssTimeCorrectionEncoder.writeIntField11(stringTable, wnt);
    GnssTimeCorrectionEncoder.writeFloatField9(stringTable, sp);
    GnssTimeCorrectionEncoder.writeFloatField8(stringTable, sr);
    GnssTimeCorrectionEncoder.writeFloatField7(stringTable, st);
    GnssTimeCorrectionEncoder.writeIntField3(stringTable, dtls);
    return GnssTimeCorrectionEncoder.finishMessage(stringTable);
  }

  public static void writeLongField0(a_2 stringTable, long value) {
    stringTable.a(0, value, 0L);
  }

  public static void writeLongField1(a_2 stringTable, long value) {
    stringTable.a(1, value, 0L);
  }

  public static void writeLongField2(a_2 stringTable, long value) {
    stringTable.a(2, value, 0L);
  }

  public static void writeIntField3(a_2 stringTable, int value) {
    stringTable.c(3, value, 0);
  }

  public static void writeDoubleField4(a_2 stringTable, double value) {
    stringTable.a(4, value, 0.0);
  }

  public static void writeDoubleField5(a_2 stringTable, double value) {
    stringTable.a(5, value, 0.0);
  }

  public static void writeDoubleField6(a_2 stringTable, double value) {
    stringTable.a(6, value, 0.0);
  }

  public static void writeFloatField7(a_2 stringTable, float value) {
    stringTable.a(7, value, 0.0);
  }

  public static void writeFloatField8(a_2 stringTable, float value) {
    stringTable.a(8, value, 0.0);
  }

  public static void writeFloatField9(a_2 stringTable, float value) {
    stringTable.a(9, value, 0.0);
  }

  public static void writeLongField10(a_2 stringTable, long value) {
    stringTable.a(10, value, 0L);
  }

  public static void writeIntField11(a_2 stringTable, int value) {
    stringTable.b(11, value, 0);
  }

  public static int finishMessage(a_2 stringTable) {
    return stringTable.e();
  }
}
