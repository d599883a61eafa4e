/*
 * Packs 11 orbit values into one FlatBuffers table and returns its offset. encodeOrbit opens an
 * 11-slot table and writes each argument through a writer bound to one slot. Slots follow
 * parameter order: e is 0, mo 1, deln 2, sq 3, to 4, ref 5, wn 6, wm 7, ohm 8, dohm 9 and i 10.
 * Every slot holds its value directly through addDouble, addLong or addInt, and none is an offset.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssOrbitEncoder extends Table {

  /**
   * Writes a table with 11 fields in one go, widest values first.
   */
  public static int encodeOrbit(FlatBufferBuilder stringTable, double e, double mo, double deln, double sq, long to, int ref, int wn, long wm, double ohm, long dohm, double i) {
    stringTable.startTable(11);
    // All nine 8-byte doubles and longs go in before the two ints, so the builder never pads
    // between them.
    GnssOrbitEncoder.writeDoubleField10(stringTable, i);
    GnssOrbitEncoder.writeLongField9(stringTable, dohm);
    GnssOrbitEncoder.writeDoubleField8(stringTable, ohm);
    GnssOrbitEncoder.writeLongField7(stringTable, wm);
    GnssOrbitEncoder.writeLongField4(stringTable, to);
    GnssOrbitEncoder.writeDoubleField3(stringTable, sq);
    GnssOrbitEncoder.writeDoubleField2(stringTable, deln);
    GnssOrbitEncoder.writeDoubleField1(stringTable, mo);
    GnssOrbitEncoder.writeDoubleField0(stringTable, e);
    // The two 4-byte ints come last and add no padding after the 8-byte values.
    GnssOrbitEncoder.writeIntField6(stringTable, wn);
    GnssOrbitEncoder.writeIntField5(stringTable, ref);
    return GnssOrbitEncoder.finishMessage(stringTable);
  }

  public static void writeDoubleField0(FlatBufferBuilder stringTable, double value) {
    // A 0.0 value equals the default and is skipped unless the builder forces defaults. Readers
    // then get 0.0 back.
    stringTable.addDouble(0, value, 0.0);
  }

  public static void writeDoubleField1(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(1, value, 0.0);
  }

  public static void writeDoubleField2(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(2, value, 0.0);
  }

  public static void writeDoubleField3(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(3, value, 0.0);
  }

  public static void writeLongField4(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(4, value, 0L);
  }

  public static void writeIntField5(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(5, value, 0);
  }

  public static void writeIntField6(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(6, value, 0);
  }

  public static void writeLongField7(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(7, value, 0L);
  }

  public static void writeDoubleField8(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(8, value, 0.0);
  }

  public static void writeLongField9(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(9, value, 0L);
  }

  public static void writeDoubleField10(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(10, value, 0.0);
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
