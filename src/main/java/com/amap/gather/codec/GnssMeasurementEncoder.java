package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

/**
 * The parameters of encodeMeasurement follow field ids 0 to 14 in order. The body writes them
 * grouped by width: first the 8-byte longs and doubles, then the ints, then the bytes.
 */
public final class GnssMeasurementEncoder extends Table {

    /**
     * Writes a table with 15 fields in one go, widest values first.
     */
    public static int encodeMeasurement(a_2 stringTable, int svid, long sessionTimeOffset, byte multipathIndicator, byte constellationType, int basebandCn0DbHz, int codeType, int cn0DbHz, int pseudorangeRate, int uncorrectedPseudorange, double carrierCycles, int agcDbGain, int state, int accumulatedDeltaRangeState, long accumulatedDeltaRangeMeters, long time) {
        // Every id from 0 to 14 is written exactly once below. The count must therefore stay one
        // above 14, and a new field needs it raised.
        stringTable.f(15);
        // A new field goes into the group for its width. Longs and doubles stay before ints, and
        // ints stay before bytes.
        GnssMeasurementEncoder.writeLongField14(stringTable, time);
        GnssMeasurementEncoder.writeLongField13(stringTable, accumulatedDeltaRangeMeters);
        GnssMeasurementEncoder.writeDoubleField9(stringTable, carrierCycles);
        GnssMeasurementEncoder.writeLongField1(stringTable, sessionTimeOffset);
        GnssMeasurementEncoder.writeIntField12(stringTable, accumulatedDeltaRangeState);
        GnssMeasurementEncoder.writeIntField11(stringTable, state);
        GnssMeasurementEncoder.writeIntField10(stringTable, agcDbGain);
        GnssMeasurementEncoder.writeIntField8(stringTable, uncorrectedPseudorange);
        GnssMeasurementEncoder.writeIntField7(stringTable, pseudorangeRate);
        GnssMeasurementEncoder.writeIntField6(stringTable, cn0DbHz);
        GnssMeasurementEncoder.writeIntField5(stringTable, codeType);
        GnssMeasurementEncoder.writeIntField4(stringTable, basebandCn0DbHz);
        // svid is field 0 but is the last int written, even though it comes first in the parameter
        // list.
        GnssMeasurementEncoder.writeIntField0(stringTable, svid);
        GnssMeasurementEncoder.writeByteField3(stringTable, constellationType);
        GnssMeasurementEncoder.writeByteField2(stringTable, multipathIndicator);
        return GnssMeasurementEncoder.finishMessage(stringTable);
    }

    public static void writeIntField0(a_2 stringTable, int value) {
        stringTable.c(0, value, 0);
    }

    public static void writeLongField1(a_2 stringTable, long value) {
        stringTable.a(1, value, 0L);
    }

    public static void writeByteField2(a_2 stringTable, byte value) {
        stringTable.a(2, value, 0);
    }

    public static void writeByteField3(a_2 stringTable, byte value) {
        stringTable.a(3, value, 0);
    }

    public static void writeIntField4(a_2 stringTable, int value) {
        stringTable.b(4, value, 0);
    }

    /**
     * Field 5 goes through c, while the other int fields here go through b. Keep that pairing when
     * moving fields.
     */
    public static void writeIntField5(a_2 stringTable, int value) {
        stringTable.c(5, value, 0);
    }

    public static void writeIntField6(a_2 stringTable, int value) {
        stringTable.b(6, value, 0);
    }

    public static void writeIntField7(a_2 stringTable, int value) {
        stringTable.b(7, value, 0);
    }

    public static void writeIntField8(a_2 stringTable, int value) {
        stringTable.b(8, value, 0);
    }

    public static void writeDoubleField9(a_2 stringTable, double value) {
        stringTable.a(9, value, 0.0);
    }

    public static void writeIntField10(a_2 stringTable, int value) {
        stringTable.b(10, value, 0);
    }

    public static void writeIntField11(a_2 stringTable, int value) {
        stringTable.b(11, value, 0);
    }

    public static void writeIntField12(a_2 stringTable, int value) {
        stringTable.b(12, value, 0);
    }

    public static void writeLongField13(a_2 stringTable, long value) {
        stringTable.a(13, value, 0L);
    }

    public static void writeLongField14(a_2 stringTable, long value) {
        stringTable.a(14, value, 0L);
    }

    public static int finishMessage(a_2 stringTable) {
        return stringTable.e();
    }
}
