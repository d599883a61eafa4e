/*
 * Wraps one Bluetooth LE scan hit (the device, its raw advertising bytes and its signal strength)
 * and parses the bytes into UUID strings, a local name, a transmit power and two service-data
 * tables. Parsing runs from the byte constructor, and again from getServiceData whenever that
 * table is still null. As a Parcelable, it carries only the log tag, device, raw bytes, rssi,
 * txPower, UUID list and local name; the service-data tables are rebuilt from the raw bytes on
 * demand.
 */
package com.amap.provider.ble;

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
    private String logTag = "BLEScanResult";
    private BluetoothDevice device;
    private byte[] scanRecord;
    private SparseArray<byte[]> serviceData;
    private Map<String, byte[]> serviceDataByUuid;
    private int rssi;
    /**
     * Integer.MIN_VALUE means no type 10 field was seen; a parsed value is one signed byte, so it
     * lies in -128..127.
     */
    private int txPower = -2147483648;
    private List<String> uuids;
    private String localName;

    public BleScanResult(BluetoothDevice device, byte[] scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.parseScanRecord();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later field. It does not parse, so uuids come from the parcel and
     * serviceData stays null until getServiceData asks for it.
     */
    protected BleScanResult(Parcel parcel) {
        this.logTag = parcel.readString();
        this.device = (BluetoothDevice) parcel.readParcelable(BluetoothDevice.class.getClassLoader());
        this.scanRecord = parcel.createByteArray();
        this.rssi = parcel.readInt();
        this.txPower = parcel.readInt();
        this.uuids = parcel.createStringArrayList();
        this.localName = parcel.readString();
    }

    public String getAddress() {
        return this.device != null ? this.device.getAddress() : null;
    }

    public String getLocalName() {
        return this.localName;
    }

    public byte[] getScanRecord() {
        return this.scanRecord;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public SparseArray<byte[]> getServiceData() {
        // A null table triggers a parse of the raw bytes; a record with no type -1 field leaves
        // the table null, so the result can still be null.
        if (this.serviceData == null) {
            this.parseScanRecord();
        }

        return this.serviceData;
    }

    private void parseScanRecord() {
        // Walks the record as a chain of fields, each a length byte L, then a type byte, then L-1
        // payload bytes, so the next field starts L+1 bytes later. For 02 01 06 03 03 AA FE, the
        // first field (L=2, type 1) is skipped and the second (L=3, type 3) yields FEAA. The lock
        // keeps two parses of this object from interleaving their writes.
        synchronized (this) {
            if (this.scanRecord != null && this.scanRecord.length > 0) {
                int nextFlag = 0;

                try {
                    // Stops at a zero length byte, or when fewer than two bytes remain, since a
                    // field needs at least its length and type bytes.
                    while (nextFlag < this.scanRecord.length - 1 && this.scanRecord[nextFlag] != 0) {
                        byte scanRecordType = this.scanRecord[nextFlag + 1];
                        byte[] temp;
                        byte[] uuid;
                        int j;
                        String list;
                        byte[] temp2;
                        if (scanRecordType == 2) {
                            if (this.uuids == null) {
                                this.uuids = new ArrayList<>();
                            }

                            // The length byte is signed, so a value over 127 makes L-1 negative
                            // and copyRange throws; that case and any field running past the end
                            // go to the catch below.
                            temp = ScanRecordUtils.copyRange(this.scanRecord, nextFlag + 2, this.scanRecord[nextFlag] - 1);
                            if (temp.length % 2 == 0) {
                                int length = temp.length / 2;

                                for (int i = 0; i < length; ++i) {
                                    // Each two-byte UUID is stored low byte first, so the pair is
                                    // swapped before hex conversion: AA FE becomes FEAA. A payload
                                    // of odd length adds nothing.
                                    temp2 = new byte[]{temp[i * 2 + 1], temp[i * 2]};
                                    list = ScanRecordUtils.toHexString(temp2);
                                    this.uuids.add(list);
                                }
                            }
                        } else if (scanRecordType == 3) {
                            if (this.uuids == null) {
                                this.uuids = new ArrayList<>();
                            }

                            temp = ScanRecordUtils.copyRange(this.scanRecord, nextFlag + 2, this.scanRecord[nextFlag] - 1);
                            if (temp.length % 2 == 0) {
                                int length = temp.length / 2;

                                for (int i = 0; i < length; ++i) {
                                    temp2 = new byte[]{temp[i * 2 + 1], temp[i * 2]};
                                    list = ScanRecordUtils.toHexString(temp2);
                                    this.uuids.add(list);
                                }
                            }
                        } else if (scanRecordType == 6) {
                            if (this.uuids == null) {
                                this.uuids = new ArrayList<>();
                            }

                            temp = ScanRecordUtils.copyRange(this.scanRecord, nextFlag + 2, this.scanRecord[nextFlag] - 1);
                            // Only whole 16-byte groups count; a 20-byte payload is not a multiple
                            // of 16 and is skipped entirely.
                            if (temp.length % 16 == 0) {
                                int length = temp.length / 16;

                                for (int i = 0; i < length; ++i) {
                                    uuid = new byte[16];

                                    int n;
                                    // Reverses all 16 bytes, so byte 15 of the group becomes the
                                    // first two hex digits, and the 32 digits are then split into
                                    // 8-4-4-4-12 groups joined by dashes.
                                    for (j = 0; j < 16; ++j) {
                                        n = 15 - j;
                                        uuid[j] = temp[i * 16 + n];
                                    }

                                    list = ScanRecordUtils.toHexString(uuid);
                                    String head = list.substring(0, 8) + "-";
                                    head = head + list.substring(8, 12);
                                    head = head + "-";
                                    head = head + list.substring(12, 16);
                                    head = head + "-";
                                    head = head + list.substring(16, 20);
                                    head = head + "-";
                                    head = head + list.substring(20, 32);
                                    this.uuids.add(head);
                                }
                            }
                        } else if (scanRecordType == 7) {
                            if (this.uuids == null) {
                                this.uuids = new ArrayList<>();
                            }

                            temp = ScanRecordUtils.copyRange(this.scanRecord, nextFlag + 2, this.scanRecord[nextFlag] - 1);
                            if (temp.length % 16 == 0) {
                                int length = temp.length / 16;

                                for (int i = 0; i < length; ++i) {
                                    uuid = new byte[16];

                                    int n;
                                    for (j = 0; j < 16; ++j) {
                                        n = 15 - j;
                                        uuid[j] = temp[i * 16 + n];
                                    }

                                    list = ScanRecordUtils.toHexString(uuid);
                                    String head = list.substring(0, 8) + "-";
                                    head = head + list.substring(8, 12);
                                    head = head + "-";
                                    head = head + list.substring(12, 16);
                                    head = head + "-";
                                    head = head + list.substring(16, 20);
                                    head = head + "-";
                                    head = head + list.substring(20, 32);
                                    this.uuids.add(head);
                                }
                            }
                        } else if (scanRecordType == 22) {
                            // Maps the payload's first two bytes, swapped and hex-encoded, to the
                            // rest of the payload; a payload shorter than two bytes throws and
                            // ends the parse.
                            this.serviceDataByUuid = new HashMap<>();
                            temp = ScanRecordUtils.copyRange(this.scanRecord, nextFlag + 2, this.scanRecord[nextFlag] - 1);
                            temp2 = new byte[]{temp[1], temp[0]};
                            list = ScanRecordUtils.toHexString(temp2);
                            byte[] data = ScanRecordUtils.copyRange(temp, 2, temp.length - 2);
                            this.serviceDataByUuid.put(list, data);
                        } else if (scanRecordType == -1) {
                            // -1 is the type byte 0xFF read as a signed Java byte. Its payload
                            // goes into serviceData under a two-byte key, and
                            // ScanRecordUtils.extractBeaconData searches those entries.
                            this.serviceData = new SparseArray<>();
                            temp = ScanRecordUtils.copyRange(this.scanRecord, nextFlag + 2, this.scanRecord[nextFlag] - 1);
                            temp2 = new byte[]{temp[1], temp[0]};
                            byte[] data = ScanRecordUtils.copyRange(temp, 2, temp.length - 2);
                            // The key is the first two payload bytes read low byte first: 34 12
                            // gives 0x1234, or 4660.
                            this.serviceData.append(ScanRecordUtils.combineBytes(temp2[0], temp2[1]), data);
                        } else if (scanRecordType == 9) {
                            uuid = ScanRecordUtils.copyRange(this.scanRecord, nextFlag + 2, this.scanRecord[nextFlag] - 1);
                            // Decoded with the platform default charset.
                            this.localName = new String(uuid);
                        } else if (scanRecordType == 10) {
                            // Kept as a signed byte, so 0xC5 gives -59.
                            this.txPower = this.scanRecord[nextFlag + 2];
                        }

                        // Masking reads the length as 0..255, so an unhandled field type with a
                        // length over 127 is still skipped. The index only grows, so the loop
                        // ends.
                        nextFlag += (this.scanRecord[nextFlag] & 0xFF) + 1;
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, and fields filled from earlier fields keep
                    // their values.
                    Log.e(this.logTag, "unable to parse scan record: " + Arrays.toString(this.scanRecord));
                }

            }
        }
    }

    @Override
    public String toString() {
        // Takes the name from the device on each call rather than from the record's localName.
        return "[ScanResult: mac:" + this.getAddress() + " name:" + this.getDevice().getName() + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the wire format that the Parcel constructor reads back; serviceData and
        // serviceDataByUuid are not written.
        parcel.writeString(this.logTag);
        parcel.writeParcelable(this.device, flags);
        parcel.writeByteArray(this.scanRecord);
        parcel.writeInt(this.rssi);
        parcel.writeInt(this.txPower);
        parcel.writeStringList(this.uuids);
        parcel.writeString(this.localName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleScanResult> CREATOR = new Creator<BleScanResult>() {
        @Override
        public BleScanResult createFromParcel(Parcel parcel) {
            return new BleScanResult(parcel);
        }

        @Override
        public BleScanResult[] newArray(int size) {
            return new BleScanResult[size];
        }
    };
}
