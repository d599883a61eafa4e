package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

/**
 * The parameters of encodeEphemeris follow field ids 0 to 7 in order. Only iode is a long.
 */
public final class GnssEphemerisEncoder extends Table {

  /**
   * Writes a table with eight fields in one go, widest value first.
   */
  public static int encodeEphemeris(a_2 stringTable, long iode, int iodc, int idrag, int deln, int af2, int af1, int cus, int cuc) {
    stringTable.f(8);
    // iode is written first because it is the only 8-byte value. The ints follow, from id 7 down
    // to 1.
    GnssEphemerisEncoder.writeLongField0(stringTable, iode);
    GnssEphemerisEncoder.writeIntField7(stringTable, cuc);
    GnssEphemerisEncoder.writeIntField6(stringTable, cus);
    GnssEphemerisEncoder.writeIntField5(stringTable, af1);
    GnssEphemerisEncoder.writeIntField4(stringTable, af2);
    GnssEphemerisEncoder.writeIntField3(stringTable, deln);
    GnssEphemerisEncoder.writeIntField2(stringTable, idrag);
    GnssEphemerisEncoder.writeIntField1(stringTable, iodc);
    return GnssEphemerisEncoder.finishMessage(stringTable);
  }

  public static void writeLongField0(a_2 stringTable, long value) {
    stringTable.a(0, value, 0L);
  }

  public static void writeIntField1(a_2 stringTable, int value) {
    stringTable.b(1, value, 0);
  }

  public static void writeIntField2(a_2 stringTable, int value) {
    stringTable.b(2, value, 0);
  }

  public static void writeIntField3(a_2 stringTable, int value) {
    stringTable.b(3, value, 0);
  }

  public static void writeIntField4(a_2 stringTable, int value) {
    stringTable.b(4, value, 0);
  }

  public static void writeIntField5(a_2 stringTable, int value) {
    stringTable.b(5, value, 0);
  }

  public static void writeIntField6(a_2 stringTable, int value) {
    stringTable.b(6, value, 0);
  }

  /**
   * cuc, field 7, is the only field here written with c. The other ints use b.
   */
  public static void writeIntField7(a_2 stringTable, int value) {
    stringTable.c(7, value, 0);
  }

  /**
   * Writes the array as a vector, last element first.
   */
  public static int writePackedBytes(a_2 stringTable, byte[] values) {
    // A null array throws NullPointerException. An empty array passes a length of 0 and skips the
    // loop.
    stringTable.a(1, values.length, 1);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.b(values[i]);
    }
    return stringTable.b();
  }

  public static int finishMessage(a_2 stringTable) {
    return stringTable.e();
  }
}
