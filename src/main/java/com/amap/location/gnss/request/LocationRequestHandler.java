/*
 * Delivers location results and related messages to one Record on that Record's looper. Each
 * result is thinned out using the Record's own score as a minimum distance and its timestamp as a
 * maximum interval. The last reported location and the time it was reported are kept per
 * subscriber, so each subscriber's throttling is independent of the others.
 */
package com.amap.location.gnss.request;

import android.os.Message;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.Record;

/**
 * gps定位订阅的handle
 */
public class LocationRequestHandler extends ListenerHandler<Record> {

    /**
     * 上一次位置结果
     */
    private LocationResult lastLocation;

    /**
     * 上一次上报时间戳
     */
    private long lastTime;


    public LocationRequestHandler(Record target, CellRequest cellRequest) {
        super(target, cellRequest);

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (msg.obj == null) {
                    return;
                }
                LocationResult location = (LocationResult) msg.obj;
                // An active subscriber never receives mock locations; inactive ones do.
                if (getTarget().isActive() && location.isMock()) {
                    return;
                }
                // With timestamp 1000 and score 1 or lower, every fix passes through unfiltered,
                // and lastLocation and lastTime are not updated.
                if (getTarget().getTimestamp() <= 1000 && getTarget().getScore() <= 1) {
                    //订阅者无要求不做过滤
                    getTarget().process(location);
                    break;
                }

                long time = SupportRegistry.getClock().currentTimeMillis();
                // lastTime starts at 0, so on the first fix diff equals the current clock time,
                // and the fix passes if that exceeds the record's timestamp.
                long diff = time - lastTime;

                // A fix passes if it moved more than score or if more than timestamp ms have
                // elapsed; for example, with score 50 and timestamp 5000, a fix 30 m away after 3
                // s is dropped but the same fix after 6 s is delivered.
                if (location.distanceTo(lastLocation) > getTarget().getScore() || diff > getTarget().getTimestamp()) {
                    //更新上报时间
                    lastTime = SupportRegistry.getClock().currentTimeMillis();
                    lastLocation = location;

                    // The reference point and time change only when a fix is delivered, so dropped
                    // fixes do not reset the interval.
                    getTarget().process(location);
                }
            }
            break;
            case 2: {
                // Code 2 carries the info string in obj and its type in arg1, as posted by
                // gnssListener.update.
                getTarget().update((String) msg.obj, msg.arg1);
            }
            break;
            case 3: {
                getTarget().setName((String) msg.obj);
            }
            break;
            case 4: {
                getTarget().appendTag((String) msg.obj);
            }
            break;
            default:
                break;
        }
    }
}
