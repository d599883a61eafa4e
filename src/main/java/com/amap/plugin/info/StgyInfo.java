/*
 * Strategy settings filled from a JSON object by the constructor; fields whose keys are missing
 * keep their defaults. Besides type, cache type, scene and a city flag, the constructor builds a
 * FenceArea for a file named citylist from the url and md5 keys. It also reads GPS-loss time, GPS
 * check type, continuous collection time and two mutation speeds.
 */
package com.amap.plugin.info;

import com.amap.fence.strategy.FenceArea;
import com.amap.location.support.log.Logger;

import org.json.JSONObject;

/***
 * 一些策略信息
 *
 */
public class StgyInfo {
    /**
     * 策略类型
     */
    public int type;
    /**
     * 缓存类型
     */
    public int cacheType;

    /**
     * 策略触发场景
     */
    public int scene;

    /**
     * 是否包含城市信息
     */
    public boolean hasCity;

    /**
     * 区域化文件相关信息
     */
    public FenceArea areaInfo;

    /**
     * 搜星信息相关策略
     */
    public int gpsLoseTime = 5000;

    public int continueColTime;

    // 突变速度
    public float mutationSpeed;
    //搜星突变时最大速度
    public float mutationMaxSpeed;

    //GPS卫星校验方式，默认-1
    public int gpsCheckType = -1;

    /**
     * 由JSON配置初始化策略信息
     *
     * @param info 策略配置
     */
    public StgyInfo(JSONObject info) {
        // A null config leaves every field at its default, with areaInfo left null.
        if (info == null) {
            return;
        }
        try {
            type = info.optInt("type", 0);
            cacheType = info.optInt("cacheType", 0);
            scene = info.optInt("scene", 0);
            hasCity = info.optBoolean("city", false);
            String url = info.optString("url");
            String md5 = info.optString("md5");
            areaInfo = new FenceArea();
            areaInfo.url = url;
            areaInfo.md5 = md5;
            areaInfo.fileName = "citylist";

            // Missing keys keep the current value: with no losetime, gpsLoseTime stays 5000, and
            // with no gpsCheckType it stays -1.
            gpsLoseTime = info.optInt("losetime", gpsLoseTime);
            gpsCheckType = info.optInt("gpsCheckType", gpsCheckType);

            continueColTime = info.optInt("ctime", continueColTime);
        } catch (Exception e) {
            Logger.logError(e);
            // A failure here returns before the mutation speeds are read, keeping any fields
            // already set.
            return;
        }

        // Each speed is parsed separately from its string form; a missing key or unparsable text
        // leaves that speed at 0 without affecting the other.
        try {
            mutationSpeed = Float.parseFloat(info.getString("mutationspeed"));
        } catch (Exception e) {
        }
        try {
            mutationMaxSpeed = Float.parseFloat(info.getString("mutaionmaxspeed"));
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "StgyInfo{" +
                "type=" + type +
                ", cacheType=" + cacheType +
                ", scene=" + scene +
                ", hasCity=" + hasCity +
                ", areaaInfo=" + areaInfo +
                ", gpsLoseTime=" + gpsLoseTime +
                ", gpsCheckType" + gpsCheckType +
                ", continueColTime=" + continueColTime +
                ", mutationSpeed=" + mutationSpeed +
                ", mutationMaxSpeed=" + mutationMaxSpeed +
                '}';
    }
}
