/*
 * Packs 15 measurement values into one FlatBuffers table on a caller-supplied builder and returns
 * the table's offset. encodeMeasurement opens a 15-slot table and calls one writer per slot. Each
 * slot 0 to 14 is written once. Slots follow parameter order: svid is 0, sessionTimeOffset 1,
 * multipathIndicator 2, constellationType 3, basebandCn0DbHz 4, codeType 5, cn0DbHz 6,
 * pseudorangeRate 7, uncorrectedPseudorange 8, carrierCycles 9, agcDbGain 10, state 11,
 * accumulatedDeltaRangeState 12, accumulatedDeltaRangeMeters 13 and time 14. Slots 0 and 5 go
 * through addOffset, so svid and codeType are read as positions already in the builder.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssMeasurementEncoder extends Table {

    /**
     * Writes a table with 15 fields in one go, widest values first.
     */
    public static int encodeMeasurement(FlatBufferBuilder stringTable, int svid, long sessionTimeOffset, byte multipathIndicator, byte constellationType, int basebandCn0DbHz, int codeType, int cn0DbHz, int pseudorangeRate, int uncorrectedPseudorange, double carrierCycles, int agcDbGain, int state, int accumulatedDeltaRangeState, long accumulatedDeltaRangeMeters, long time) {
        stringTable.startTable(15);
        // The three longs and the double are written first because they need 8-byte alignment. The
        // 4-byte ints follow without gaps, and the two bytes come last.
        GnssMeasurementEncoder.writeLongField14(stringTable, time);
        GnssMeasurementEncoder.writeLongField13(stringTable, accumulatedDeltaRangeMeters);
        GnssMeasurementEncoder.writeDoubleField9(stringTable, carrierCycles);
        GnssMeasurementEncoder.writeLongField1(stringTable, sessionTimeOffset);
        // From here to svid every slot is 4 bytes wide.
        GnssMeasurementEncoder.writeIntField12(stringTable, accumulatedDeltaRangeState);
        GnssMeasurementEncoder.writeIntField11(stringTable, state);
        GnssMeasurementEncoder.writeIntField10(stringTable, agcDbGain);
        GnssMeasurementEncoder.writeIntField8(stringTable, uncorrectedPseudorange);
        GnssMeasurementEncoder.writeIntField7(stringTable, pseudorangeRate);
        GnssMeasurementEncoder.writeIntField6(stringTable, cn0DbHz);
        GnssMeasurementEncoder.writeIntField5(stringTable, codeType);
        GnssMeasurementEncoder.writeIntField4(stringTable, basebandCn0DbHz);
        GnssMeasurementEncoder.writeIntField0(stringTable, svid);
        // The two byte slots go at the end, so at most the final alignment before endTable adds
        // padding.
        GnssMeasurementEncoder.writeByteField3(stringTable, constellationType);
        GnssMeasurementEncoder.writeByteField2(stringTable, multipathIndicator);
        return GnssMeasurementEncoder.finishMessage(stringTable);
    }

    public static void writeIntField0(FlatBufferBuilder stringTable, int value) {
        // svid, slot 0, is also written with addOffset. The builder stores the distance from this
        // slot to the target rather than the raw int.
        stringTable.addOffset(0, value, 0);
    }

    public static void writeLongField1(FlatBufferBuilder stringTable, long value) {
        // As with every scalar writer here, a value equal to its zero default is not stored unless
        // the builder forces defaults.
        stringTable.addLong(1, value, 0L);
    }

    public static void writeByteField2(FlatBufferBuilder stringTable, byte value) {
        stringTable.addByte(2, value, 0);
    }

    public static void writeByteField3(FlatBufferBuilder stringTable, byte value) {
        stringTable.addByte(3, value, 0);
    }

    public static void writeIntField4(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(4, value, 0);
    }

    /**
     * Field 5 goes through addOffset, while the other int fields here go through addInt. Keep that pairing when
     * moving fields.
     */
    public static void writeIntField5(FlatBufferBuilder stringTable, int value) {
        stringTable.addOffset(5, value, 0);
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

    public static void writeDoubleField9(FlatBufferBuilder stringTable, double value) {
        stringTable.addDouble(9, value, 0.0);
    }

    public static void writeIntField10(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(10, value, 0);
    }

    public static void writeIntField11(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(11, value, 0);
    }

    public static void writeIntField12(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(12, value, 0);
    }

    public static void writeLongField13(FlatBufferBuilder stringTable, long value) {
        stringTable.addLong(13, value, 0L);
    }

    public static void writeLongField14(FlatBufferBuilder stringTable, long value) {
        stringTable.addLong(14, value, 0L);
    }

    public static int finishMessage(FlatBufferBuilder stringTable) {
        return stringTable.endTable();
    }
}
