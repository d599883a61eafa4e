package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

/**
 * The parameters of encodeOrbit follow field ids 0 to 10 in order. The body writes the doubles and
 * longs first, then the two ints.
 */
public final class GnssOrbitEncoder extends Table {

  /**
   * Writes a table with 11 fields in one go, widest values first.
   */
  public static int encodeOrbit(a_2 stringTable, double e, double mo, double deln, double sq, long to, int ref, int wn, long wm, double ohm, long dohm, double i) {
    // All 11 ids are used, so a new field needs a count of 12.
    stringTable.f(11);
    // The 8-byte values go by descending id, with doubles and longs mixed: 10, 9, 8, 7, 4, 3, 2,
    // 1, 0.
    GnssOrbitEncoder.writeDoubleField10(stringTable, i);
    GnssOrbitEncoder.writeLongField9(stringTable, dohm);
    GnssOrbitEncoder.writeDoubleField8(stringTable, ohm);
    GnssOrbitEncoder.writeLongField7(stringTable, wm);
    GnssOrbitEncoder.writeLongField4(stringTable, to);
    GnssOrbitEncoder.writeDoubleField3(stringTable, sq);
    GnssOrbitEncoder.writeDoubleField2(stringTable, deln);
    GnssOrbitEncoder.writeDoubleField1(stringTable, mo);
    GnssOrbitEncoder.writeDoubleField0(stringTable, e);
    // wn (6) and ref (5) are the only 4-byte fields, so they come last.
    GnssOrbitEncoder.writeIntField6(stringTable, wn);
    GnssOrbitEncoder.writeIntField5(stringTable, ref);
    return GnssOrbitEncoder.finishMessage(stringTable);
  }

  public static void writeDoubleField0(a_2 stringTable, double value) {
    stringTable.a(0, value, 0.0);
  }

  public static void writeDoubleField1(a_2 stringTable, double value) {
    stringTable.a(1, value, 0.0);
  }

  public static void writeDoubleField2(a_2 stringTable, double value) {
    stringTable.a(2, value, 0.0);
  }

  public static void writeDoubleField3(a_2 stringTable, double value) {
    stringTable.a(3, value, 0.0);
  }

  public static void writeLongField4(a_2 stringTable, long value) {
    stringTable.a(4, value, 0L);
  }

  public static void writeIntField5(a_2 stringTable, int value) {
    stringTable.b(5, value, 0);
  }

  public static void writeIntField6(a_2 stringTable, int value) {
    stringTable.b(6, value, 0);
  }

  public static void writeLongField7(a_2 stringTable, long value) {
    stringTable.a(7, value, 0L);
  }

  public static void writeDoubleField8(a_2 stringTable, double value) {
    stringTable.a(8, value, 0.0);
  }

  public static void writeLongField9(a_2 stringTable, long value) {
    stringTable.a(9, value, 0L);
  }

  public static void writeDoubleField10(a_2 stringTable, double value) {
    stringTable.a(10, value, 0.0);
  }

  public static int finishMessage(a_2 stringTable) {
    return stringTable.e();
  }
}
