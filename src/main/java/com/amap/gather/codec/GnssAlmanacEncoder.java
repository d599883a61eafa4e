/*
 * Packs 20 almanac values into one FlatBuffers table on a caller-supplied builder. encodeAlmanac
 * opens the table, routes each argument through a writer bound to one slot, and returns the offset
 * that endTable gives for the finished table. Each slot 0 to 19 gets exactly one call. Slot order
 * does not follow parameter order: svid is 0, atoc 1, toa 2, asf0 3, air 4, o0 5, af1 6, aro 7, en
 * 8, sf 9, files 10, svh 11, o 12, deltai 13, cwm 14, delom 15, toe 16, uraidx 17, toas 18 and ecc
 * 19. The writers are public, so a caller can also fill the slots between its own startTable(20)
 * and finishMessage.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssAlmanacEncoder extends Table {

  /**
   * Writes a table with 20 fields in one go, widest values first.
   */
  public static int encodeAlmanac(FlatBufferBuilder stringTable, int svid, double atoc, double toa, double asf0, float air, long o0, double af1, double aro, double en, int sf, int files, int svh, double o, double deltai, long cwm, long delom, double toe, int uraidx, int toas, double ecc) {
    // Opening a table fails if another object is still open on the builder, so anything slot 9
    // points to has to be written before this line.
    stringTable.startTable(20);
    GnssAlmanacEncoder.writeDoubleField19(stringTable, ecc);
    GnssAlmanacEncoder.writeDoubleField16(stringTable, toe);
    GnssAlmanacEncoder.writeLongField15(stringTable, delom);
    GnssAlmanacEncoder.writeLongField14(stringTable, cwm);
    GnssAlmanacEncoder.writeDoubleField13(stringTable, deltai);
    GnssAlmanacEncoder.writeDoubleField12(stringTable, o);
    GnssAlmanacEncoder.writeDoubleField8(stringTable, en);
    GnssAlmanacEncoder.writeDoubleField7(stringTable, aro);
    GnssAlmanacEncoder.writeDoubleField6(stringTable, af1);
    GnssAlmanacEncoder.writeLongField5(stringTable, o0);
    GnssAlmanacEncoder.writeDoubleField3(stringTable, asf0);
    GnssAlmanacEncoder.writeDoubleField2(stringTable, toa);
    GnssAlmanacEncoder.writeDoubleField1(stringTable, atoc);
    // From here on every value is 4 bytes wide, so no padding is needed between them once the
    // 8-byte doubles and longs are in place.
    GnssAlmanacEncoder.writeIntField18(stringTable, toas);
    GnssAlmanacEncoder.writeIntField17(stringTable, uraidx);
    GnssAlmanacEncoder.writeIntField11(stringTable, svh);
    GnssAlmanacEncoder.writeIntField10(stringTable, files);
    GnssAlmanacEncoder.writeIntField9(stringTable, sf);
    GnssAlmanacEncoder.writeFloatField4(stringTable, air);
    // svid, field 0, goes through addInt here, while field 9 goes through addOffset. Keep each id on its own
    // call when reordering.
    GnssAlmanacEncoder.writeIntField0(stringTable, svid);
    // endTable builds the vtable from the slots that were actually written. A slot whose value
    // matched its default is absent, and readers then see the default.
    return GnssAlmanacEncoder.finishMessage(stringTable);
  }

  public static void writeIntField0(FlatBufferBuilder stringTable, int value) {
    // A zero svid equals the default and is not stored unless the builder forces defaults.
    stringTable.addInt(0, value, 0);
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

  public static void writeFloatField4(FlatBufferBuilder stringTable, float value) {
    stringTable.addFloat(4, value, 0.0);
  }

  public static void writeLongField5(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(5, value, 0L);
  }

  public static void writeDoubleField6(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(6, value, 0.0);
  }

  public static void writeDoubleField7(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(7, value, 0.0);
  }

  public static void writeDoubleField8(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(8, value, 0.0);
  }

  /**
   * Field 9 is the only field in this table written with addOffset.
   */
  public static void writeIntField9(FlatBufferBuilder stringTable, int value) {
    // addOffset reads value as the position of an object this builder already wrote, and stores it
    // relative to this slot. The value must therefore come from an earlier builder call, such as
    // endVector.
    stringTable.addOffset(9, value, 0);
  }

  public static void writeIntField10(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(10, value, 0);
  }

  public static void writeIntField11(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(11, value, 0);
  }

  public static void writeDoubleField12(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(12, value, 0.0);
  }

  public static void writeDoubleField13(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(13, value, 0.0);
  }

  public static void writeLongField14(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(14, value, 0L);
  }

  public static void writeLongField15(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(15, value, 0L);
  }

  public static void writeDoubleField16(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(16, value, 0.0);
  }

  public static void writeIntField17(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(17, value, 0);
  }

  public static void writeIntField18(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(18, value, 0);
  }

  public static void writeDoubleField19(FlatBufferBuilder stringTable, double value) {
    stringTable.addDouble(19, value, 0.0);
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
