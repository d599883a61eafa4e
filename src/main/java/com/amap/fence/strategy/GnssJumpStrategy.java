/*
 * Flags GNSS jump points by comparing each valid fix with the previous one. The record feeds fixes
 * to isGnssJump, which estimates travel from the mean speed and the time gap and projects the
 * previous point along its bearing with offsetLocation. A fix is a jump when the distance or the
 * position disagrees with that estimate by more than twice the accuracy, or when the accuracy
 * exceeds 12 m, within short gaps. state holds 1 for a jump and 0 otherwise.
 */
package com.amap.fence.strategy;

import com.amap.fence.callback.FenceListener;
import com.amap.ice.gather.GpsValidator;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.request.CellRequest;

/**
 * GPS跳点策略
 */
public class GnssJumpStrategy extends GatherStrategy {

    /**
     * Invalid fixes are dropped without updating lastLocation. Each valid fix becomes the next
     * comparison base, so the first valid fix has no predecessor and gives state 0.
     */
    private Record listener3 = new Record("Gather_GnssFloatingPointStgy") {
        @Override
        public void process(LocationResult hitResult) {
            if (!GpsValidator.isValidGps(hitResult)) {
                return;
            }
            //判断是否是GNSS跳点
            state = isGnssJump(hitResult, lastLocation) ? 1 : 0;
            //有状态变化才出回调
            if (lastState != state) {
                listener.onTrigger();
            }
            lastState = state;
            //记录上次的位置
            lastLocation = hitResult;
        }

        @Override
        public void setName(String provider) {
        }

        @Override
        public void update(String provider, int status) {
        }

        @Override
        public void appendTag(String provider) {
        }

    };

    //上次位置
    private LocationResult lastLocation;

    public GnssJumpStrategy(CellRequest context, FenceListener listener) {
        super(context, listener);
    }

    @Override
    public void start() {
        SupportRegistry.getComponentProvider().getDispatcher().offer(listener3, context);
    }

    @Override
    public void stop() {
        SupportRegistry.getComponentProvider().getDispatcher().offer(listener3);
    }

    @Override
    public boolean isActive() {
        return state == 1;
    }

    /**
     * 判断是否是GNSS跳点
     *
     * @param currentLocation 当前定位
     * @param lastLocation 上次定位
     * @return 是否是跳点
     */
    private boolean isGnssJump(LocationResult currentLocation, LocationResult lastLocation) {
        //只要任意一点为空就无法计算
        if (currentLocation == null || lastLocation == null) {
            return false;
        }

        //速度小于10km/h的时候不进行点预测
        if (currentLocation.getSpeed() < 2.7777777777777777) {
            return false;
        }

        //平均速度单位（m/s）
        double speed = (currentLocation.getSpeed() + lastLocation.getSpeed()) / 2;

        //计算两次时间间隔 单位（s）
        double secDiff = (currentLocation.getTime() - lastLocation.getTime()) / 1000d;

        //通过速度和时间得到移动距离(单位m)
        double moveDis = speed * secDiff;
        //两次定位的实际距离
        double disDiff = lastLocation.distanceTo(currentLocation);

        //定位精度(单位m)
        double accuracy = currentLocation.getAccuracy();

        // 根据上次定位点的偏角，进行偏移位置计算
        double bearing = lastLocation.getBearing();
        //（使用弧度角）
        double rad = Math.toRadians(bearing);
        //计算经度方向偏移量
        double offsetLn = moveDis * Math.sin(rad);
        //计算纬度方向偏移量
        double offsetLa = moveDis * Math.cos(rad);
        //获取偏移后的位置
        LocationResult offsetLocation = offsetLocation(lastLocation, offsetLn, offsetLa);
        //计算偏移位置和定位位置的偏移距离
        double offsetDisDiff = currentLocation.distanceTo(offsetLocation);

        //间隔小于3s时，如果（推算距离与实际距离之差大于2倍定位精度或当前精度大于12m）
        //间隔小于2s时，如果（推算位置与定位位置之差大于2倍定位精度或当前精度大于12m）
        if (secDiff < 3d && (Math.abs(moveDis - disDiff) > 2 * accuracy || accuracy > 12))
            return true;

        // For example, speeds of 10 and 12 m/s over 1 s project 11 m. With an accuracy of 3 m, a
        // fix 20 m away already failed the distance check above (9 m > 6 m), while a fix 11 m away
        // but 8 m from the projected point passes it and is caught here (8 m > 6 m).
        if (secDiff < 2d && (offsetDisDiff > 2 * accuracy || accuracy > 12))
            return true;

        // Reached for any gap of 3 s or more, and for shorter gaps whose accuracy is at most 12 m
        // and whose differences stay within twice the accuracy.
        return false;
    }

    //WGS84长半轴（单位 m）
    private static final double EARTH_WGS84_A = 6378137.0;
    //WGS84扁率
    private static final double EARTH_WGS84_E = 0.003352813177897;

    /**
     * 偏移位置
     *
     * @param locationResult 位置
     * @param longitudeOffset 经度方向偏移量（单位 m），东为正方向，西为负方向
     * @param latitudeOffset 纬度方向偏移量（单位 m），北为正方向，南为负方向
     * @return LocationResult 偏移后的位置
     */
    private LocationResult offsetLocation(LocationResult locationResult, double longitudeOffset,
                                          double latitudeOffset) {
        double latitude = locationResult.getLatitude();
        double longitude = locationResult.getLongitude();
        //纬度弧度
        double latRadians = Math.toRadians(latitude);
        //sin
        double sinLatRadians = Math.sin(latRadians);
        //cos
        double cosLatRadians = Math.cos(latRadians);

        //卯酉圈曲率半径
        double polarRadius = (EARTH_WGS84_E * sinLatRadians * sinLatRadians + 1.0) * EARTH_WGS84_A;
        //加上海拔
        double poloarRadiusPlusAltitude = polarRadius + locationResult.getAltitude();

        //偏移后的经度（根据米数，换算成度数）
        double longiOffset = Math.toDegrees(longitudeOffset / poloarRadiusPlusAltitude / cosLatRadians);
        // Metres east become degrees by dividing by the radius plus altitude and by cos(latitude),
        // since a degree of longitude narrows away from the equator.
        double newLongitude = longitude + longiOffset;

        //子午圈曲率半径
        double latiRadius = (0.010058439533691 * sinLatRadians * sinLatRadians + 0.993294373644206)
                * EARTH_WGS84_A;

        double latiPlusAltitude = latiRadius + locationResult.getAltitude();

        // Metres north become degrees through the latitude radius plus altitude alone. At the
        // equator with zero altitude that radius is about 6335439 m, so 111 m north adds about
        // 0.001 degrees.
        double latiOffset = Math.toDegrees(latitudeOffset / latiPlusAltitude);
        double newLatitude = latitude + latiOffset;

        // The projected point carries only longitude, latitude and altitude, and isGnssJump uses
        // it only for distanceTo against the current fix.
        LocationResult offsetLocation = new LocationResult("gps");
        offsetLocation.setLongitude(newLongitude);
        offsetLocation.setLatitude(newLatitude);
        offsetLocation.setAltitude(locationResult.getAltitude());
        return offsetLocation;
    }

}
