/*
 * Builds and parses the same version-1 record that GpsContext writes before its text framing.
 * setData stores raw bytes and decodes them into location, geo points and cells, while getData
 * encodes the current state once and caches it. write frames the raw bytes with a short length,
 * and toGpsContext hands the cached bytes and shared state to a GpsContext for text framing.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.cipher.engine.codec.BinaryUtil;
import com.autonavi.cipher.engine.codec.TextUtil;
import com.autonavi.location.model.LocationType;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MutableGpsContext {
    private static double PI_OVER_3 = 1.0471975511965976;
    private static int DEFAULT_LIMIT = 10 * 60;
    private byte version = 1;
    private byte[] data = null;
    private LocationPoint location = null;
    private SampleHistory entries = new SampleHistory();
    private RecentScanQueue cells = new RecentScanQueue();

    /**
     * Unlike GpsContext.write, this puts the raw record, not its codec text, after the length
     * short.
     */
    public void write(ByteBuffer buffer) {
        getData();
        buffer.putShort((short)data.length);
        buffer.put(data);
    }

    /**
     * The cache is never cleared, so changes made through setLocation, setEntries or getCells
     * after the first call are not reflected.
     */
    public byte[] getData() {
        if (data == null) {
            data = encode();
        }

        return data;
    }

    /**
     * Stores the bytes first, so getData returns exactly these bytes even when decoding stops
     * early; null or empty input leaves every other field as it was.
     */
    public void setData(byte[] data) {
        this.data = data;
        if (data == null || data.length == 0) {
            return;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte version = buffer.get();
        setVersion(version);
        // Other versions only update the version field, and encode would then throw on it.
        if (version == 1) {
            byte info = buffer.get();
            // Unpacks the info byte: with info 37, hasLoc is true, numGeo is 2 and numInt is 1.
            boolean hasLoc = (info & (0x01)) == 1;
            int numGeo = (info & (0x0f << 1)) >> 1;
            int numInt = (info & (0x03 << 5)) >> 5;
            List<Double> latitudes = new ArrayList<Double>();
            List<Double> longitudes = new ArrayList<Double>();
            List<Integer> integers = new ArrayList<Integer>();
            List<Double> accuracies = new ArrayList<Double>();
            // The value block exists only when at least one coordinate or integer was written,
            // mirroring the encoder's guard; reading past the end throws BufferUnderflowException.
            if ((numGeo + (hasLoc ? 1 : 0) + numInt) > 0) {
                int baseLat = buffer.getInt();
                int baseLng = buffer.getInt();
                for (int i = 0; i < numGeo + (hasLoc ? 1 : 0); ++i) {
                    int varLat = BinaryUtil.readVarint(buffer);
                    int varLng = BinaryUtil.readVarint(buffer);
                    // Adds the base back and divides by 100000: base 3990000 with offset 50 gives
                    // 39.9005.
                    latitudes.add((baseLat + varLat) * 1.0 / 100000);
                    longitudes.add((baseLng + varLng) * 1.0 / 100000);
                }
                int baseInt = buffer.getInt();
                for (int i = 0; i < numGeo + (hasLoc ? 1 : 0) + numInt; ++i) {
                    int varInt = BinaryUtil.readVarint(buffer);
                    // Integers were stored as distances below the base, so base 7 with offset 4
                    // gives 3.
                    integers.add(baseInt - varInt);
                }
                for (int i = 0; i < numGeo + (hasLoc ? 1 : 0); ++i) {
                    // The byte is read as signed, so altitudes come back within -1.28..1.27.
                    accuracies.add(buffer.get() * 1.0 / 100);
                }
            }

            LocationType locSrc = null;
            int locIdx = 0;
            if (hasLoc) {
                locSrc = LocationType.fromCode(buffer.get());
                short res = buffer.getShort();
                // Reverses the encoder's shift: a stored 7232 gives index 40000 and a stored
                // -32768 gives 0.
                locIdx = res + Short.MAX_VALUE + 1;
                // Index 0 of every list belongs to the location when one is present.
                setLocation(new LocationPoint(latitudes.get(0), longitudes.get(0), integers.get(0), locSrc, accuracies.get(0), locIdx));
            }
            List<Integer> stops = new ArrayList<Integer>();
            for (int i = 0; i < numInt; ++i) {
                short res = buffer.getShort();
                int realID = res + Short.MAX_VALUE + 1;
                stops.add(realID);
            }

            // trailing bytes mean the record is malformed
            if (buffer.hasRemaining()) {
                // The version and location are already set at this point, while entries and cells
                // keep their previous contents.
                return;
            }

            SampleHistory geoPoints = new SampleHistory();
            // Geo points start after the location's slot, so with a location they use list indices
            // 1 to numGeo.
            for (int i = (hasLoc ? 1 : 0); i < numGeo + (hasLoc ? 1 : 0); ++i) {
                geoPoints.add(new GeoPoint(latitudes.get(i), longitudes.get(i), integers.get(i), accuracies.get(i)));
            }
            setEntries(geoPoints);

            for (int i = 0; i < numInt; ++i) {
                // Cell values sit after every point's integer; with a location and two points, the
                // first cell uses index 3.
                getCells().add((stops.get(i)), integers.get(i + numGeo + (hasLoc ? 1 : 0)));
            }
        }
    }

    @JSONField(serialize = false)
    public int getEncodedLength() {
        getData();
        // Two bytes of length plus the raw record, matching write.
        return 2 + data.length;
    }

    @JSONField(serialize = false)
    public RecentScanQueue getCells() {
        return this.cells;
    }

    @JSONField(serialize = false)
    public byte getVersion() {
        return this.version;
    }

    @JSONField(serialize = false)
    public void setVersion(byte version) {
        this.version = version;
    }

    @JSONField(serialize = false)
    public SampleHistory getEntries() {
        return this.entries;
    }

    @JSONField(serialize = false)
    public void setEntries(SampleHistory entries) {
        this.entries = entries;
    }

    @JSONField(serialize = false)
    public LocationPoint getLocation() {
        return this.location;
    }

    @JSONField(serialize = false)
    public void setLocation(LocationPoint location) {
        this.location = location;
    }

    /**
     * Same layout as GpsContext.encode, and setData reads fields in this order, so any layout
     * change has to be made in all three places together.
     */
    private byte[] encode() {
        if (getVersion() != 1) {
            throw new RuntimeException("Unknown context version(" + getVersion() + ")");
        }

        ByteBuffer buffer = ByteBuffer.allocate(256);
        buffer.put(getVersion());
        // location
        byte info = (byte)(this.location != null ? 1 : 0);

        // geopoints
        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        if (entries != null) {
            for (GeoPoint geoPoint : entries) {
                geoPoints.add(geoPoint);
            }
        }
        // The point count must stay at 15 or below for setData to read it back from bits 1 to 4.
        info |= (byte)(geoPoints.size() << 1);

        // cells, [0,3]
        info |= (byte)((this.cells != null ? this.cells.size() : 0) << 5);
        buffer.put(info);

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
            accuracies.add((int)(geoPoint.getAltitude() * 100));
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

        // An empty state yields an empty array, which setData treats as no data.
        if (integers.size() > 0) {
            buffer.putInt(minLat);
            buffer.putInt(minLng);
            for (i = 0; i < latitudes.size(); ++i) {
                BinaryUtil.writeVarint(buffer, latitudes.get(i) - minLat);
                BinaryUtil.writeVarint(buffer, longitudes.get(i) - minLng);
            }
            buffer.putInt(maxInt);
            for (i = 0; i < integers.size(); ++i) {
                BinaryUtil.writeVarint(buffer, maxInt - integers.get(i));
            }
            for (i = 0; i < accuracies.size(); ++i) {
                buffer.put(accuracies.get(i).byteValue());
            }

            if (this.location != null) {
                buffer.put(this.location.getSource().getCode());
                // Shifts an index in 0..65535 into short range by subtracting 32768.
                int shortIndex = this.location.getIndex() - Short.MAX_VALUE - 1;
                buffer.putShort((short)shortIndex);
            }

            if (this.cells != null) {
                for (IntPair p : this.cells.queue) {
                    int index = p.first - Short.MAX_VALUE - 1;
                    buffer.putShort((short)index);
                }
            }
            int size = buffer.position();
            byte[] data = new byte[size];
            buffer.position(0);
            buffer.get(data, 0, data.length);
            return data;
        }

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

        return TextUtil.join(new Object[]{this.version, (this.location == null ? null : this.location.toString()), TextUtil.join(geoPoints, ","), TextUtil.join(cellStrings, ",")}, ";");
    }

    public GpsContext toGpsContext() {
        // The GpsContext receives the cached bytes and the same entries and cells objects, so it
        // writes this record without encoding it again.
        return new GpsContext(getVersion(), getLocation(), getEntries(), getCells(), getData());
    }
}
