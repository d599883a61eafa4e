/*
 * Holds one Bluetooth LE scan hit: the device, its RSSI and the raw advertising record. The record
 * is parsed into service UUIDs, service data, manufacturer data, local name and TX power. Parsing
 * runs once in the public constructor. The Parcel round trip carries only tag, device, record,
 * RSSI, TX power, UUID list and name. Manufacturer and service data are therefore not restored,
 * and getManufacturerData re-parses on demand to rebuild them.
 */
package com.amap.location.core.tracker;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleScanResult implements Parcelable {

    private String tag;
    private BluetoothDevice device;
    private byte[] scanRecord;
    private int rssi;
    /**
     * Integer.MIN_VALUE means no TX power structure was found, because only a 0x0A structure
     * overwrites it.
     */
    private int txPower;
    private List<String> serviceUuids;
    private SparseArray<byte[]> manufacturerData;
    private Map<String, byte[]> serviceData;
    private String localName;

    public BleScanResult(BluetoothDevice device, byte[] scanRecord, int rssi) {
        tag = "BLEScanResult";
        txPower = Integer.MIN_VALUE;
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        parseScanRecord();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two methods must change
     * together.
     */
    protected BleScanResult(Parcel in) {
        tag = "BLEScanResult";
        txPower = Integer.MIN_VALUE;
        // This overwrites the default tag assigned just above with the value read from the parcel.
        tag = in.readString();
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        scanRecord = in.createByteArray();
        rssi = in.readInt();
        txPower = in.readInt();
        serviceUuids = in.createStringArrayList();
        localName = in.readString();
    }

    public String getAddress() {
        return device != null ? device.getAddress() : null;
    }

    public String getLocalName() {
        return localName;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * A null value means either that no 0xFF structure was parsed or that the object came from a
     * Parcel. Either way the record is parsed again.
     */
    public SparseArray<byte[]> getManufacturerData() {
        if (manufacturerData == null) {
            parseScanRecord();
        }
        return manufacturerData;
    }

    private synchronized void parseScanRecord() {
        int currentPos = 0;
        try {
            // A null or empty record leaves every parsed field unset: UUIDs, maps and name stay
            // null and TX power stays at its default.
            if (scanRecord != null && scanRecord.length > 0) {
                int fieldLength;
                int uuid16Count;
                // Each advertising structure: length byte, type byte, then (length - 1) data bytes.
                while (currentPos < scanRecord.length - 1
                        && (fieldLength = scanRecord[ currentPos ])!=0) {
                    // The type byte is sign-extended, so 0xFF reads as -1. That is why the
                    // manufacturer branch compares against (byte) 0xFF and not 0xFF.
                    int fieldName = scanRecord[ currentPos + 1 ];
                    if (fieldName == 0x02) {
                        if (serviceUuids == null) {
                            serviceUuids = new ArrayList<String>();
                        }
                        // The data section starts after the length and type bytes and is
                        // fieldLength - 1 bytes long. For example, a length byte of 5 at position
                        // 0 gives 4 data bytes starting at position 2.
                        byte[] serviceUuidBytes = ByteUtils.copyRange(scanRecord, currentPos + 2, fieldLength - 1);
                        // An odd byte count is not a whole list of 2-byte UUIDs, so the structure
                        // is skipped without adding anything.
                        if ( serviceUuidBytes.length % 2 == 0 ) {
                            uuid16Count = serviceUuidBytes.length / 2;
                            byte[] uuid16 = new byte[2];
                            for (int i = 0; i < uuid16Count; i++) {
                                // The two bytes keep their record order before hex encoding; only
                                // the 128-bit branches reverse byte order.
                                uuid16[1] = serviceUuidBytes[i * 2 + 1];
                                uuid16[0] = serviceUuidBytes[i * 2];
                                serviceUuids.add(ByteUtils.toHex(uuid16));
                            }
                        }
                    } else if (fieldName == 0x3) {
                        if (serviceUuids == null) {
                            serviceUuids = new ArrayList<String>();
                        }
                        byte[] serviceUuidBytes = ByteUtils.copyRange(scanRecord, currentPos + 2, fieldLength - 1);
                        if ( serviceUuidBytes.length % 2 == 0 ) {
                            uuid16Count = serviceUuidBytes.length / 2;
                            byte[] uuid16 = new byte[2];
                            for (int i = 0; i < uuid16Count; i++) {
                                uuid16[1] = serviceUuidBytes[i * 2 + 1];
                                uuid16[0] = serviceUuidBytes[i * 2];
                                serviceUuids.add(ByteUtils.toHex(uuid16));
                            }
                        }
                    } else if (fieldName == 0x16) {
                        // A new map is made for each 0x16 structure, so only the last service-data
                        // structure in a record remains.
                        serviceData = new HashMap<String, byte[]>();
                        byte[] serData = ByteUtils.copyRange(scanRecord, currentPos + 2, fieldLength - 1);
                        byte[] uuidBytes = new byte[2];
                        uuidBytes[1] = serData[1];
                        uuidBytes[0] = serData[0];
                        // The first two data bytes are the key; the rest is the value. Fewer than
                        // two data bytes makes the index throw, which the catch below logs.
                        byte[] aftermacData = ByteUtils.copyRange(serData, 2, serData.length - 2);

                        serviceData.put(ByteUtils.toHex(uuidBytes), aftermacData);

                    } else if (fieldName == (byte) 0xFF) {
                        // As with service data, each 0xFF structure replaces the previous array,
                        // so only the last manufacturer entry is kept.
                        manufacturerData = new SparseArray<byte[]>();

                        byte[] manufacturerDataBytes = ByteUtils.copyRange(scanRecord, currentPos + 2, fieldLength - 1);
                        byte[] macData = new byte[2];
                        macData[1] = manufacturerDataBytes[1];
                        macData[0] = manufacturerDataBytes[0];
                        byte[] aftermacData = ByteUtils.copyRange(manufacturerDataBytes, 2, manufacturerDataBytes.length - 2);
                        manufacturerData.append(ByteUtils.combineBytes(macData[0], macData[1]), aftermacData);
                    } else if (fieldName == 0x9) {
                        byte[] localNameBytes = ByteUtils.copyRange(scanRecord, currentPos + 2, fieldLength - 1);
                        // This decodes with the platform default charset.
                        localName = new String(localNameBytes);
                    } else if (fieldName == 0xA) {
                        // This stores the signed byte, so a stored 0xF6 becomes -10.
                        txPower = scanRecord[currentPos + 2];
                    } else if (fieldName == 0x6) {
                        if (serviceUuids == null) {
                            serviceUuids = new ArrayList<String>();
                        }
                        byte[] serviceUuidBytes = ByteUtils.copyRange(scanRecord, currentPos + 2, fieldLength - 1);
                        // The byte count must be a whole multiple of 16; for example, 32 bytes
                        // yields two UUIDs and 20 bytes yields none.
                        if ( serviceUuidBytes.length % 16 == 0 ) {
                            uuid16Count = serviceUuidBytes.length / 16;

                            byte[] revUuidByte;
                            byte a;
                            for (int i = 0; i < uuid16Count; i++) {
                                revUuidByte = new byte[16];
                                for(int j = 0;j<16;j++){
                                    // This reverses each 16-byte block: output byte 0 is input
                                    // byte 15. The record stores UUIDs least significant byte
                                    // first.
                                    a = serviceUuidBytes[i * 16 +(15 - j)];
                                    revUuidByte[j] =  a;
                                }
                                String uuid = ByteUtils.toHex(revUuidByte);
                                // This splits the 32 hex characters into the 8-4-4-4-12 groups of
                                // standard UUID text. The last group is substring(20, 32).
                                uuid = uuid.substring(0, 8) + "-"
                                        + uuid.substring(8, 12) + "-"
                                        + uuid.substring(12, 16) + "-"
                                        + uuid.substring(16, 20) + "-"
                                        + uuid.substring(16+4, 20+12);
                                serviceUuids.add(uuid);
                            }
                        }
                    }else if (fieldName == 0x7) {
                        if (serviceUuids == null) {
                            serviceUuids = new ArrayList<String>();
                        }
                        byte[] serviceUuidBytes = ByteUtils.copyRange(scanRecord, currentPos + 2, fieldLength - 1);
                        if ( serviceUuidBytes.length % 16 == 0 ) {
                            int uuid128Count = serviceUuidBytes.length / 16;

                            byte[] revUuidByte;
                            byte a;
                            for (int i = 0; i < uuid128Count; i++) {
                                revUuidByte = new byte[16];
                                for(int j = 0;j<16;j++){
                                    a = serviceUuidBytes[i * 16 +(15 - j)];
                                    revUuidByte[j] =  a;
                                }
                                String uuid = ByteUtils.toHex(revUuidByte);
                                uuid = uuid.substring(0, 8) + "-"
                                        + uuid.substring(8, 12) + "-"
                                        + uuid.substring(12, 16) + "-"
                                        + uuid.substring(16, 20) + "-"
                                        + uuid.substring(16+4, 20+12);
                                serviceUuids.add(uuid);
                            }
                        }
                    }

                    // The mask makes the step unsigned. A length byte of 3 at position 0 moves to
                    // position 4, and 0x80 would step 129 and not -127.
                    currentPos += (fieldLength & 0xFF) + 1;
                }
            }
        } catch (Exception e) {
            // Any exception, such as an index past the end of a truncated record, stops parsing.
            // Fields filled before the failure keep their values.
            Log.e(tag, "unable to parse scan record: " + Arrays.toString(scanRecord));
        }

    }

    @Override
    public String toString() {
        return "[ScanResult: mac:" + getAddress() + " name:" + getDevice().getName() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The manufacturer and service maps are not written, so a receiver rebuilds manufacturer
        // data only through getManufacturerData.
        out.writeString(tag);
        out.writeParcelable(device, flags);
        out.writeByteArray(scanRecord);
        out.writeInt(rssi);
        out.writeInt(txPower);
        out.writeStringList(serviceUuids);
        out.writeString(localName);
    }

    public static final Creator<BleScanResult> CREATOR = new Creator<BleScanResult>() {
        @Override
        public BleScanResult createFromParcel(Parcel in) {
            return new BleScanResult(in);
        }

        @Override
        public BleScanResult[] newArray(int size) {
            return new BleScanResult[size];
        }
    };
}
