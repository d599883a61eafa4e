/*
 * Packs a current location, a history of geo points and a queue of recent cell scans into a
 * compact version-1 byte record, framed for output as codec text. getData runs encode once and
 * caches the bytes, and write and getEncodedLength both go through it, so the record reflects the
 * state at the first such call. Bytes given to the constructor skip encoding entirely.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.cipher.engine.codec.BinaryUtil;
import com.autonavi.cipher.engine.codec.TextUtil;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GpsContext {
    private static double PI_OVER_3 = 1.0471975511965976;
    private static int DEFAULT_LIMIT = 10 * 60;

    private byte version = 1;
    private byte[] data = null;
    private LocationPoint location = null;
    private SampleHistory entries = new SampleHistory();
    private RecentScanQueue cells = new RecentScanQueue();

    public GpsContext() {
    }

    public GpsContext(byte version, LocationPoint location,
                      SampleHistory entries, RecentScanQueue cells, byte[] data) {
        this.location = location;
        this.entries = entries;
        this.version = version;
        this.cells = cells;
        this.data = data;
    }

    /**
     * Puts the length of the codec text as a short, then the text's bytes, so readers receive text
     * rather than the raw record; getData runs first because data may still be null.
     */
    public void write(ByteBuffer buffer) {
        getData();
        buffer.putShort((short) ByteCodec.getInstance().encode(data).length());
        buffer.put(ByteCodec.getInstance().encode(data).getBytes());
    }

    /**
     * A non-null array from the constructor, even an empty one, is returned without encoding.
     */
    public byte[] getData() {
        if (this.data == null) {
            this.data = encode();
        }

        return this.data;
    }

    @JSONField(serialize = false)
    public int getEncodedLength() {
        getData();
        return 2 + ByteCodec.getInstance().encode(data).length();
    }

    @JSONField(serialize = false)
    public byte getVersion() {
        return this.version;
    }

    @JSONField(serialize = false)
    public SampleHistory getEntries() {
        return this.entries;
    }

    /**
     * Field order: version, info byte, then, only when some integer exists, base latitude and
     * longitude, varint offsets per point, base integer, varint offsets per integer, an altitude
     * byte per point, the location's source and index, and an index per cell; a record over 256
     * bytes throws BufferOverflowException.
     */
    private byte[] encode() {
        if (getVersion() != 1) {
            throw new RuntimeException("Unknown context version(" + getVersion() + ")");
        }

        ByteBuffer buffer = ByteBuffer.allocate(256);
        buffer.put(getVersion());
        // location
        byte info = (byte) (this.location != null ? 1 : 0);

        // geopoints
        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        if (entries != null) {
            for (GeoPoint geoPoint : entries) {
                geoPoints.add(geoPoint);
            }
        }
        // Bit 0 flags the location, bits 1 to 4 hold the point count and bits 5 and 6 the cell
        // count, so only up to 15 points and 3 cells are read back; a location, 2 points and 1
        // cell give 1 | 4 | 32 = 37.
        info |= (byte) (geoPoints.size() << 1);

        // cells, [0,3]
        info |= (byte) ((this.cells != null ? this.cells.size() : 0) << 5);
        buffer.put(info);

        // The location fills index 0 of every list when present; integers then hold each point's
        // type and, after those, each cell's second value.
        List<Integer> latitudes = new ArrayList<Integer>();
        List<Integer> longitudes = new ArrayList<Integer>();
        List<Integer> integers = new ArrayList<Integer>();
        List<Integer> accuracies = new ArrayList<Integer>();
        if (this.location != null) {
            latitudes.add((int) (this.location.getLatitude() * 100000));
            longitudes.add((int) (this.location.getLongitude() * 100000));
            integers.add(this.location.getQuality());
            accuracies.add((int) (this.location.getAltitude() * 100));
        }
        for (GeoPoint geoPoint : geoPoints) {
            latitudes.add((int) (geoPoint.getLatitude() * 100000));
            longitudes.add((int) (geoPoint.getLongitude() * 100000));
            integers.add(geoPoint.getType());
            accuracies.add((int) (geoPoint.getAltitude() * 100));
        }

        if (this.cells != null) {
            for (IntPair p : this.cells.queue) {
                integers.add(p.second);
            }
        }

        int minLat = Integer.MAX_VALUE;
        int minLng = Integer.MAX_VALUE;
        int i = 0;
        for (; i < latitudes.size(); ++i) {
            minLat = Math.min(minLat, latitudes.get(i));
            minLng = Math.min(minLng, longitudes.get(i));
        }
        int maxInt = 0;
        for (i = 0; i < integers.size(); ++i) {
            maxInt = Math.max(maxInt, integers.get(i));
        }

        if (integers.size() > 0) {
            buffer.putInt(minLat);
            buffer.putInt(minLng);
            for (i = 0; i < latitudes.size(); ++i) {
                // Offsets from the minimum are never negative: latitudes 3990000 and 3990050 store
                // base 3990000 and offsets 0 and 50.
                BinaryUtil.writeVarint(buffer, latitudes.get(i) - minLat);
                BinaryUtil.writeVarint(buffer, longitudes.get(i) - minLng);
            }
            buffer.putInt(maxInt);
            for (i = 0; i < integers.size(); ++i) {
                // Integers are stored as distances below the maximum: values 3 and 7 give base 7
                // and offsets 4 and 0.
                BinaryUtil.writeVarint(buffer, maxInt - integers.get(i));
            }
            for (i = 0; i < accuracies.size(); ++i) {
                buffer.put(accuracies.get(i).byteValue());
            }

            if (this.location != null) {
                buffer.put(this.location.getSource().getCode());
                // Shifts an index in 0..65535 into short range: 40000 is stored as 7232.
                int shortIndex = this.location.getIndex() - Short.MAX_VALUE - 1;
                buffer.putShort((short) shortIndex);
            }

            if (this.cells != null) {
                for (IntPair p : this.cells.queue) {
                    int index = p.first - Short.MAX_VALUE - 1;
                    buffer.putShort((short) index);
                }
            }
            int size = buffer.position();
            byte[] data = new byte[size];
            buffer.position(0);
            buffer.get(data, 0, data.length);
            return data;
        }

        // With no location, points or cells, even the version and info bytes are dropped.
        return new byte[0];
    }

    @Override
    public String toString() {
        List<String> geoPoints = new ArrayList<String>();
        for (GeoPoint geoPoint : getEntries()) {
            geoPoints.add(geoPoint.toString());
        }

        List<String> cellStrings = new ArrayList<String>();
        for (IntPair intPair : this.cells.queue) {
            cellStrings.add(intPair.toString());
        }

        return TextUtil.join(new Object[]{
                this.version,
                (this.location == null ? null : this.location.toString()),
                TextUtil.join(geoPoints, ","),
                TextUtil.join(cellStrings, ",")}, ";");
    }
}
