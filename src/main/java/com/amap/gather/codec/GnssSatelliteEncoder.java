/*
 * Packs 12 satellite values into one FlatBuffers table and returns its offset. encodeSatellite
 * opens a 12-slot table and writes each argument through a writer bound to one slot. Slots follow
 * parameter order: nco is 0, cp 1, clearMode 2, carrierPhaseMode 3, phase 4, corrLag 5, loop 6,
 * bits 7, symb 8, power 9, elevation 10 and azimuth 11. Slots 0 to 2 are bytes and slots 3 to 11
 * are ints, all stored as plain values.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssSatelliteEncoder extends Table {

  /**
   * Writes a table with 12 fields in one go, widest values first.
   */
  public static int encodeSatellite(FlatBufferBuilder stringTable, byte nco, byte cp, byte clearMode, int carrierPhaseMode, int phase, int corrLag, int loop, int bits, int symb, int power, int elevation, int azimuth) {
    // The builder rejects this call if a vector or another table is still open on it.
    stringTable.startTable(12);
    // The nine ints are written from slot 11 down to slot 3 before any byte, so they stay 4-byte
    // aligned without padding.
    GnssSatelliteEncoder.writeIntField11(stringTable, azimuth);
    GnssSatelliteEncoder.writeIntField10(stringTable, elevation);
    GnssSatelliteEncoder.writeIntField9(stringTable, power);
    GnssSatelliteEncoder.writeIntField8(stringTable, symb);
    GnssSatelliteEncoder.writeIntField7(stringTable, bits);
    GnssSatelliteEncoder.writeIntField6(stringTable, loop);
    GnssSatelliteEncoder.writeIntField5(stringTable, corrLag);
    GnssSatelliteEncoder.writeIntField4(stringTable, phase);
    GnssSatelliteEncoder.writeIntField3(stringTable, carrierPhaseMode);
    // The three bytes go last, packed next to each other. Putting one between ints could cost up
    // to 3 padding bytes.
    GnssSatelliteEncoder.writeByteField2(stringTable, clearMode);
    GnssSatelliteEncoder.writeByteField1(stringTable, cp);
    GnssSatelliteEncoder.writeByteField0(stringTable, nco);
    return GnssSatelliteEncoder.finishMessage(stringTable);
  }

  public static void writeByteField0(FlatBufferBuilder stringTable, byte value) {
    // A zero value equals the default and is not stored unless the builder forces defaults.
    stringTable.addByte(0, value, 0);
  }

  public static void writeByteField1(FlatBufferBuilder stringTable, byte value) {
    stringTable.addByte(1, value, 0);
  }

  public static void writeByteField2(FlatBufferBuilder stringTable, byte value) {
    stringTable.addByte(2, value, 0);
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

  public static void writeIntField7(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(7, value, 0);
  }

  public static void writeIntField8(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(8, value, 0);
  }

  public static void writeIntField9(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(9, value, 0);
  }

  public static void writeIntField10(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(10, value, 0);
  }

  public static void writeIntField11(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(11, value, 0);
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
