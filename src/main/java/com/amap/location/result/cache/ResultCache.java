/*
 * Process-wide list of recent location fixes, newest first and capped at five. insert, and add
 * which forwards to it, accepts only LocationCallback items with location type 4, and stores a
 * copy holding their time, accuracy, coordinates and a retype of "1". Each copy must pass
 * passesThrottle, which rejects a fix at the same coordinates as the last one stored or less than
 * 4 seconds after the last accepted one. LocationSource items are kept as pendingSource for getKey
 * instead. drain takes entries off the front, and insert, trimTo and drain lock on the instance.
 */
package com.amap.location.result.cache;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.bean.location.LocationSource;

import java.util.ArrayList;
import java.util.List;

public class ResultCache extends ArrayList {

    private int maxSize = 5;
    private LocationResult lastAdded = null;
    /**
     * Starting from construction time means any insert within 4 seconds of the cache being created
     * is rejected.
     */
    private long lastAddTime = SupportRegistry.getClock().currentTimeMillis();
    private static ResultCache instance;


    /**
     * Callers using the List API go through the same filtering; a rejected item returns false.
     */
    @Override
    public boolean add(Object object) {
        LocationResult item = (LocationResult) object;
        return insert(item);
    }

    private ResultCache() {
        super(5);
    }

    public static ResultCache getInstance() {
        synchronized (ResultCache.class) {
            if (instance == null) {
                instance = new ResultCache();
            }
            return instance;
        }
    }

    public boolean insert(LocationResult location) {
        synchronized (this) {
            if(location != null && location instanceof LocationCallback) {
                LocationCallback result = (LocationCallback) location;
                if(result.getLocationType() == 4){
                    LocationCallback copy = new LocationCallback();

                    copy.setLocateTime(location.getLocateTime());
                    copy.setLocateTime(location.getTime());
                    copy.setAccuracy(location.getAccuracy());
                    copy.setLongitude(location.getLongitude());
                    copy.setLatitude(location.getLatitude());
                    copy.setRetype(location.getRetype());
                    copy.setRetype("1");

                    // A non-null return value is true only when the copy was stored.
                    return addIfAllowed(copy);
                }
            }else if(location != null && location instanceof LocationSource){
                pendingSource = location;
            }

            return false;
        }
    }

    private boolean addIfAllowed(LocationResult log){
        if(!passesThrottle(log))
            return false;

        // Newest entries go to index 0, so trimming from the tail drops the oldest ones.
        super.add(0, log);
        trimTo(maxSize);

        lastAdded = log;
        return true;
    }

    /**
     * Removes from the end until the size equals capacity: with six entries and capacity 5, only
     * index 5 is removed.
     */
    private void trimTo(int capacity) {
        synchronized (this) {
            if (capacity < 0) {
                return;
            } else {
                int currentSize = this.size();

                if (currentSize <= capacity) {
                    return;
                }

                for (int i = currentSize - 1; i >= 0 && i > capacity - 1;
                     i--) {
                    this.remove(i);

                }
            }
        }
    }

    /**
     * Returns up to size entries, taken from the front and removed from the cache; a size of zero
     * or less, or an empty cache, gives an empty list.
     */
    public List<LocationResult> drain(int size){
        synchronized (this) {
            List<LocationResult> results = new ArrayList<>();

            int count = 0;
            while (this.size() > 0) {

                LocationResult result = (LocationResult) this.get(0);

                if(count >= size){
                    break;
                }

                results.add(result);
                count++;

                this.remove(result);
            }

            return results;
        }
    }


    /**
     * 是否允许添加这条定位结果
     */
    private boolean passesThrottle(LocationResult location) {

        //检查差异
        if (isSameLocation(location)) {
            return false;
        }

        //节流
        long now = SupportRegistry.getClock().currentTimeMillis();

        if(now - lastAddTime < 4 * 1000){
            return false;
        }else{
            lastAddTime = now;
        }

        return true;
    }

    private boolean isSameLocation(LocationResult location) {
        // Coordinates are scaled by 1E7 and truncated, so 39.12345678 and 39.12345671 both become
        // 391234567 and count as the same place.
        if (null == lastAdded || null ==  location
                || (int) (lastAdded.getLatitude() * 1E7) != (int) (location.getLatitude() * 1E7)
                || (int) (lastAdded.getLongitude() * 1E7) != (int) ( location.getLongitude() * 1E7)) {
            return false;
        }
        return true;
    }

    private LocationResult pendingSource;

    /**
     * Returns an empty string until a LocationSource has been inserted; otherwise it gives
     * latitude#longitude#source#retype#time of the last one.
     */
    public String getKey(){
        if(pendingSource == null){
            return "";
        }else{
            return pendingSource.getLatitude() + "#"
                    + pendingSource.getLongitude() + "#"
                    + pendingSource.getSource() + "#"
                    + pendingSource.getRetype() + "#"
                    + pendingSource.getTime();
        }
    }

}
