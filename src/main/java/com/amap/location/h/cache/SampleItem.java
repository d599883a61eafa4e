/*
 * A mutable record of one access point in a sample. Its identity and rssi come first; the database
 * match is filled in later.
 */
package com.amap.location.h.cache;

/**
 * One access point of a SampleBatch: its row id, its BSSID and the rssi it was seen with, then
 * what the offline database holds for it (filled by fillApData).
 */
public class SampleItem {
    public long id;
    public long originId;
    public int signal;

    public boolean found;
    public int conf;
    public int lat;
    public int lng;
    public int acc;
    public long timestamp;
    public boolean stale;

    @Override
    public String toString() {
        // The fields joined by '@' inside braces, in declaration order but without id and
        // timestamp. For example, an unmatched point with BSSID 5 and rssi -60 prints as
        // {5@-60@false@0@0@0@0@false}.
        return "{" +
                "" + originId + '@' +
                "" + signal + '@' +
                "" + found + '@' +
                "" + conf + '@' +
                "" + lat + '@' +
                "" + lng + '@' +
                "" + acc + '@' +
                "" + stale + '}';
    }
}
