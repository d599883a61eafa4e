/*
 * Packs 12 time-correction values into one FlatBuffers table and returns its offset.
 * encodeTimeCorrection opens a 12-slot table and writes each argument once through a writer bound
 * to one slot. Slots follow parameter order: a0 is 0, a1 1, a2 2, dtls 3, delta 4, rt 5, wn 6, st
 * 7, sr 8, sp 9, tot 10 and wnt 11. Slot 3 goes through addOffset, so dtls is read as a position
 * already in the builder.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssTimeCorrectionEncoder extends Table {

  /**
   * Writes a table with 12 fields in one go, widest values first.
   */
  public static int encodeTimeCorrection(FlatBufferBuilder stringTable, long a0, long a1, long a2, int dtls, double delta, double rt, double wn, float st, float sr, float sp, long tot, int wnt) {
    stringTable.startTable(12);
    // The seven 8-byte longs and doubles are written first, keeping them aligned with no padding
    // between them.
    GnssTimeCorrectionEncoder.writeLongField10(stringTable, tot);
    GnssTimeCorrectionEncoder.writeDoubleField6(stringTable, wn);
    GnssTimeCorrectionEncoder.writeDoubleField5(stringTable, rt);
    GnssTimeCorrectionEncoder.writeDoubleField4(stringTable, delta);
    GnssTimeCorrectionEncoder.writeLongField2(stringTable, a2);
    GnssTimeCorrectionEncoder.writeLongField1(stringTable, a1);
    GnssTimeCorrectionEncoder.writeLongField0(stringTable, a0);
    // wnt and dtls are the only int fields. wnt goes through addInt, while dtls goes through addOffset.
    GnssTimeCorrectionEncoder.writeIntField11(stringTable, wnt);
    // The three floats and the two int-sized slots are all 4 bytes wide, so their order among
    // themselves does not change the layout.
    GnssTimeCorrectionEncoder.writeFloatField9(stringTable, sp);
    GnssTimeCorrectionEncoder.writeFloatField8(stringTable, sr);
    GnssTimeCorrectionEncoder.writeFloatField7(stringTable, st);
    GnssTimeCorrectionEncoder.writeIntField3(stringTable, dtls);
    return GnssTimeCorrectionEncoder.finishMessage(stringTable);
  }

  public static void writeLongField0(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(0, value, 0L);
  }

  public static void writeLongField1(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(1, value, 0L);
  }

  public static void writeLongField2(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(2, value, 0L);
  }

  public static void writeIntField3(FlatBufferBuilder stringTable, int value) {
    // The builder stores the distance from this slot to the target position, not the int passed
    // in.
    stringTable.addOffset(3, value, 0);
  }

  public static void writeDoubleField4(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(4, value, 0.0);
  }

  public static void writeDoubleField5(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(5, value, 0.0);
  }

  public static void writeDoubleField6(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(6, value, 0.0);
  }

  public static void writeFloatField7(FlatBufferBuilder stringTable, float value) {
    // A 0.0 float matches the default and is not stored unless the builder forces defaults.
    stringTable.addFloat(7, value, 0.0);
  }

  public static void writeFloatField8(FlatBufferBuilder stringTable, float value) {
    stringTable.addFloat(8, value, 0.0);
  }

  public static void writeFloatField9(FlatBufferBuilder stringTable, float value) {
    stringTable.addFloat(9, value, 0.0);
  }

  public static void writeLongField10(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(10, value, 0L);
  }

  public static void writeIntField11(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(11, value, 0);
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
