/*
 * A latitude/longitude bounding box used as a geofence. parse turns Base64 text holding four
 * comma-separated numbers into a box, and contains tests a fix against it with inclusive edges.
 * The public md5, url and fileName fields are filled in by the strategy when the box describes a
 * downloadable fence file.
 */
package com.amap.fence.strategy;

import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.log.Logger;
import android.util.Base64;
import com.amap.location.support.util.LocationUtil;

/**
 * 围栏区域
 */
public class FenceArea {

    //最小纬度（度）
    private double minLat;

    //最大纬度（度）
    private double maxLat;

    //最小经度（度）
    private double minLng;

    //最大经度（度）
    private double maxLng;

    //文件md5
    public String md5 = "";

    //下载链接
    public String url = "";

    //文件名
    public String fileName = "";

    public FenceArea() {
    }

    private FenceArea(double minLat, double minLng, double maxLat, double maxLng) {
        this.minLat = minLat;
        this.maxLat = maxLat;
        this.minLng = minLng;
        this.maxLng = maxLng;
    }

    /**
     * 解析围栏
     *
     * @param base64Str 内容格式为minLat, maxLat, minLng, maxLng
     * @return FenceArea 围栏
     */
    static FenceArea parse(String base64Str) {
        if(LocationUtil.isEmpty(base64Str)) {
            return null;
        }
        // Any failure, such as bad Base64 or a non-numeric part, is logged and gives null, as does
        // a part count other than four. For example, text decoding to "30.1, 30.5, 120.2, 120.9"
        // gives latitudes 30.1 to 30.5 and longitudes 120.2 to 120.9.
        try {
            //转换为字符串
            String areaStr = new String(Base64.decode(base64Str, Base64.NO_WRAP));
            String[] fences = areaStr.split(",");//minLat, maxLat, minLng, maxLng
            if (fences.length == 4) {
                double minLat = Double.parseDouble(fences[0].trim());
                double maxLat = Double.parseDouble(fences[1].trim());
                double minLng = Double.parseDouble(fences[2].trim());
                double maxLng = Double.parseDouble(fences[3].trim());
                return new FenceArea(minLat, minLng, maxLat, maxLng);
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * 判断点是否在围栏里
     *
     * @param locationResult 位置
     * @return 是否在围栏里
     */
    boolean contains(LocationResult locationResult) {
        // Edges are inclusive and a null fix is outside; with the box above, latitude 30.5 and
        // longitude 120.2 lie inside.
        return locationResult != null
                && locationResult.getLatitude() >= minLat
                && locationResult.getLatitude() <= maxLat
                && locationResult.getLongitude() >= minLng
                && locationResult.getLongitude() <= maxLng;
    }

    @Override
    public String toString() {
        return "AreaInfo{" +
                "mLittleLat=" + minLat +
                ", mBigLat=" + maxLat +
                ", mLittleLng=" + minLng +
                ", mBigLng=" + maxLng +
                '}';
    }
}
