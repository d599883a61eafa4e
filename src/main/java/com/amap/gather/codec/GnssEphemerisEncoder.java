/*
 * Packs eight ephemeris values into one FlatBuffers table on a caller-supplied builder.
 * encodeEphemeris opens an 8-slot table, writes each argument through a writer bound to one slot,
 * and returns the finished table's offset. Slots follow parameter order: iode is 0, iodc 1, idrag
 * 2, deln 3, af2 4, af1 5, cus 6 and cuc 7. writePackedBytes builds a byte vector. That vector has
 * to be written before encodeEphemeris runs, because the builder refuses to start a vector while a
 * table is open.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssEphemerisEncoder extends Table {

  /**
   * Writes a table with eight fields in one go, widest value first.
   */
  public static int encodeEphemeris(FlatBufferBuilder stringTable, long iode, int iodc, int idrag, int deln, int af2, int af1, int cus, int cuc) {
    // The builder rejects this if a vector or another table is still open.
    stringTable.startTable(8);
    // The single 8-byte long goes in first, so the seven 4-byte ints that follow need no padding
    // between them.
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

  public static void writeLongField0(FlatBufferBuilder stringTable, long value) {
    // A zero value equals the default and is omitted unless the builder forces defaults.
    stringTable.addLong(0, value, 0L);
  }

  public static void writeIntField1(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(1, value, 0);
  }

  public static void writeIntField2(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(2, value, 0);
  }

  public static void writeIntField3(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(3, value, 0);
  }

  public static void writeIntField4(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(4, value, 0);
  }

  public static void writeIntField5(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(5, value, 0);
  }

  public static void writeIntField6(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(6, value, 0);
  }

  /**
   * cuc, field 7, is the only field here written with addOffset. The other ints use addInt.
   */
  public static void writeIntField7(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(7, value, 0);
  }

  /**
   * Writes the array as a vector, last element first.
   */
  public static int writePackedBytes(FlatBufferBuilder stringTable, byte[] values) {
    // A null array throws at values.length, and an empty one yields an empty vector.
    stringTable.startVector(1, values.length, 1);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.addByte(values[i]);
    }
    return stringTable.endVector();
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
