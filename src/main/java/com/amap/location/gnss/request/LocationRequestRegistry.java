/*
 * Merges every Record subscribed for one provider, GPS or passive, into a single GnssFacade
 * request made through the internal gnssListener. That listener is given the smallest timestamp
 * and the smallest score of all subscribers, and is active if any one subscriber is. Each fix or
 * notice GnssFacade sends to gnssListener is posted to every subscriber's LocationRequestHandler,
 * which then throttles for its own subscriber. onListenersChanged runs on every register or
 * unregister. It restarts the provider when the request is not running yet or when the merged
 * interval or distance has changed, and stops it when the last subscriber leaves.
 */
package com.amap.location.gnss.request;

import android.location.LocationManager;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.listener.ListenerRegistry;
import com.amap.location.bluetooth.GnssFacade;
import com.amap.location.system.SignalThreads;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.log.Logger;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.Record;

/**
 * gps or passive定位订阅
 */
public class LocationRequestRegistry extends ListenerRegistry<Record> {

    /**
     * log
     */
    private String locationTag = "locmgr";

    /**
     * 当前GPS已发送请求的最小时间间隔
     */
    private long minTimeMs = Long.MAX_VALUE;

    /**
     * 当前GPS已发送请求的最小距离
     */
    private double minDistance = Double.MAX_VALUE;

    /**
     * 定位服务提供商，gps或passive
     */
    private String provider;

    /**
     * 用来订阅GPS的监听者
     */
    private Record gnssListener;

    /**
     * log
     */
    private StringBuilder debugBuilder = new StringBuilder();


    public LocationRequestRegistry(String locationProvider) {
        // Each callback maps to a message code, 1 for process, 2 for update, 3 for setName and 4
        // for appendTag, and these codes must match LocationRequestHandler.handleMessage.
        gnssListener = new Record("GnssLocationManager") {
            @Override
            public void process(LocationResult result) {
                dispatch(1, result);
            }

            @Override
            public void update(String info, int type) {
                dispatchWithArgs(2, type, 0, info);

            }

            @Override
            public void setName(String className) {
                dispatch(3, className);
            }

            @Override
            public void appendTag(String appendName) {
                dispatch(4, appendName);
            }
        };
        provider = locationProvider;
        // For the GPS provider this gives the tag "gpslocmgr".
        locationTag = provider + locationTag;
    }

    @Override
    public ListenerHandler<Record> createHandler(Record callback, CellRequest cellRequest) {
        return new LocationRequestHandler(callback, cellRequest);
    }

    @Override
    public void onListenersChanged() {
        // Same monitor as ListenerRegistry.register and unregister, which already hold it when
        // they call here; Java monitors are reentrant.
        synchronized (this) {
            logRequests();
            if (count() > 0) {
                boolean restart = false;
                if (!started) {
                    restart = true;
                }
                long minTime = Long.MAX_VALUE;
                double minDis = Double.MAX_VALUE;
                boolean isActive = false;

                // For example, subscribers with (timestamp 1000, score 10) and (5000, 0) give
                // minTime 1000 and minDis 0.
                for (Record location : getTargets()) {
                    minTime = Math.min(minTime, location.getTimestamp());
                    minDis = Math.min(minDis, location.getScore());
                    isActive |= location.isActive();
                }
                // A change in either merged value restarts a running request so the provider uses
                // the new interval or distance.
                if (minTimeMs != minTime || minDistance != minDis) {
                    minTimeMs = minTime;
                    minDistance = minDis;
                    restart = true;
                }
                //更新激活状态
                gnssListener.setActive(isActive);
                gnssListener.setScore(minDistance);
                gnssListener.setTimestamp(minTimeMs);

                if (restart) {
                    // The old request is stopped before a new one starts, so gnssListener never
                    // holds two registrations.
                    if (started) {
                        stopRequest();
                    }
                    if (LocationManager.GPS_PROVIDER.equals(provider)) {
                        started = GnssFacade.getInstance().startGps(gnssListener, SignalThreads.signalScheduledSource());
                    } else {
                        started = GnssFacade.getInstance().startPassive(gnssListener, SignalThreads.signalScheduledSource());
                    }
                    // A failed start clears the stored minimums, so the next change, even with
                    // identical values, tries again.
                    if (!started) {
                        minTimeMs = Long.MAX_VALUE;
                        minDistance = Double.MAX_VALUE;
                    }
                }
            } else if (count() == 0) {
                // Only a running request is stopped; removing the last subscriber after a failed
                // start does nothing.
                if (started) {
                    started = false;
                    minTimeMs = Long.MAX_VALUE;
                    minDistance = Double.MAX_VALUE;
                    stopRequest();
                }
            }
        }
    }

    private void stopRequest() {
        // Any provider other than "gps" is treated as passive.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            GnssFacade.getInstance().stopGps(gnssListener);
        } else {
            GnssFacade.getInstance().stopPassive(gnssListener);
        }
    }

    /**
     * Runs before the recomputation, so it logs the previous minimums and started flag together
     * with the current subscribers.
     */
    private void logRequests() {
        debugBuilder.setLength(0);
        debugBuilder.append(provider + " req info ").append(minTimeMs).append(",").append(minDistance).append(",").append(started).append(",").append(count()).append("[");
        for (Record record : getTargets()) {
            if (record != null) {
                debugBuilder.append(record.getName())
                        .append(",").append(record.toString())
                        .append(",").append(record.getTimestamp())
                        .append(",").append(record.getScore())
                        .append(",").append(record.isActive())
                        .append("*");
            }
        }
        debugBuilder.append("]");
        Logger.info(locationTag, debugBuilder.toString());
    }

}
