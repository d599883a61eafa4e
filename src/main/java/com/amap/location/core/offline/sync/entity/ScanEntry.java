/*
 * An immutable value for one downloaded position; the constructor sets every field once and the
 * getters only read them.
 */
package com.amap.location.core.offline.sync.entity;

/**
 * One position of a download reply: the row id with its stored coordinates, accuracy (m) and
 * confidence.
 */
public class ScanEntry {
    private final long id;
    private final int lat;
    private final int lng;
    private final int accuracy;
    private final int conf;

    /**
     * For cells, PeakTrigger.read passes the KeyBuilder hash of the reply's key as id; for access
     * points it passes the BSSID.
     */
    public ScanEntry(long id, int lat, int lng, int accuracy, int conf) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.conf = conf;
    }

    public long getId() {
        return id;
    }

    public int getLat() {
        return lat;
    }

    public int getLng() {
        return lng;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getConf() {
        return conf;
    }
}
