/*
 * Checks a reported location against the stored offline positions of the fingerprint's cell and
 * wifi samples. Each sample that lies farther from the result than both accuracies combined has
 * its stored frequency raised and is written into a stats record. OfflineLocator supplies the
 * looked-up SampleRecord and SampleBatch, and the two cache methods save those same objects back
 * to OfflineDatabase after every lookup.
 */
package com.amap.location.core.offline;

import com.amap.location.core.LocationConfig;
import com.amap.location.h.cache.SampleBatch;
import com.amap.location.h.cache.SampleItem;
import com.amap.location.h.cache.SampleRecord;
import com.amap.location.h.db.OfflineDatabase;
import com.amap.location.core.stats.StatsReporter;
import com.amap.location.core.util.LocationFormatter;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationCallback;

import java.util.ArrayList;
import java.util.List;

class LocationCorrector {
    /**
     * Cache location result.
     */
    public static void cacheCell(SampleRecord result) {
        OfflineDatabase.getInstance().saveLocation(result);
    }

    /**
     * Cache batch result.
     */
    public static void cacheWifi(SampleBatch batch) {
        OfflineDatabase.getInstance().saveApBatch(batch);
    }

    /**
     * Correct location data.
     */
    public static void correct(LocationConfig config, SampleRecord current, SampleBatch batch,
            LocationCallback result, String location) {
        // A missing or invalid result is never used for correction.
        if (result == null || !result.isValid()) {
            return;
        }
        if (current.valid && current.quality > 60) {
            // A failure on the cell is swallowed, so the wifi checks below still run.
            try {
                // Stored coordinates come back from the native cd call as integers and are divided
                // by 1,000,000 to get degrees; the record's count serves as the cell's accuracy.
                double lat = (double) SupportRegistry.getNative().cd(current.type) / 1000000.0D;
                double lng = (double) SupportRegistry.getNative().cd(current.level) / 1000000.0D;
                LocationCallback target = new LocationCallback();
                target.setLatitude(lat);
                target.setLongitude(lng);
                target.setAccuracy(current.count);
                LocationCallback correctLoc = convertCoordinate(config, target);
                if (correctLoc != null) {
                    double dist = result.distanceTo(correctLoc);
                    // Example: a result accuracy of 30, a cell accuracy of 500 and a distance of
                    // 600 exceed 530, so the cell is flagged; at a distance of 520 it is not.
                    if (dist > result.getAccuracy() + current.count) {
                        OfflineDatabase.getInstance().increaseCellFrequency(current);
                        String myLoc = LocationFormatter.format(result);
                        String tarLoc = current.toString();
                        String message = "cellCorrect: " + location + "," + myLoc + "," + dist + "," + tarLoc;
                        StatsReporter.addRecord(100038, message.getBytes());
                    }
                }
            } catch (Exception exception) {
            }
        }
        // The two lists run in parallel, so index i of one matches index i of the other when the
        // combined record is built.
        List<Double> dists = new ArrayList<>();
        List<SampleItem> entries = new ArrayList<>();
        for (SampleItem entry : batch.samples.values()) {
            if (entry.found && entry.conf > 60) {
                // Each sample has its own try, so a failed decode or conversion skips only that
                // sample.
                try {
                    double gLatY = (double) SupportRegistry.getNative().cd(entry.lat) / 1000000.0D;
                    double gLngX = (double) SupportRegistry.getNative().cd(entry.lng) / 1000000.0D;
                    LocationCallback target = new LocationCallback();
                    target.setLatitude(gLatY);
                    target.setLongitude(gLngX);
                    target.setAccuracy(entry.acc);
                    LocationCallback correctLoc = convertCoordinate(config, target);
                    if (correctLoc != null) {
                        double dist = result.distanceTo(correctLoc);
                        if (dist > result.getAccuracy() + entry.acc) {
                            OfflineDatabase.getInstance().increaseApFrequency(entry);
                            dists.add(dist);
                            entries.add(entry);
                        }
                    }
                } catch (Exception exception) {
                }
            }
        }
        // All flagged wifi samples go into a single record, each written as "[distance,entry],"
        // after the location id and the formatted result.
        if (entries.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(location);
            builder.append(",");
            builder.append(LocationFormatter.format(result));
            builder.append(",");
            for (int i = 0; i < entries.size(); i++) {
                builder.append("[");
                builder.append(dists.get(i));
                builder.append(",");
                builder.append(entries.get(i).toString());
                builder.append("],");
            }
            String message = "wifiCorrect: " + builder.toString();
            StatsReporter.addRecord(100038, message.getBytes());
        }
    }

    /**
     * Returns the input unchanged unless coordType is 4. In that case the converter maps a
     * {longitude, latitude} pair to a new point that carries no accuracy. A missing converter or
     * an output shorter than two values gives null, and the caller then skips that sample.
     */
    private static LocationCallback convertCoordinate(LocationConfig config, LocationCallback result) {
        LocationCallback callback = result;
        if (callback == null) {
            return callback;
        }
        if (config.coordType != 4) {
            return callback;
        }
        if (config.converter == null) {
            return null;
        }
        double[] doubles = config.converter.convert(new double[]{result.getLongitude(), result.getLatitude()});
        if (doubles == null || doubles.length < 2) {
            return null;
        }
        callback = new LocationCallback();
        callback.setLongitude(doubles[0]);
        callback.setLatitude(doubles[1]);
        return callback;
    }
}
