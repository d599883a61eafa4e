/*
 * NMEA collection configuration naming the sentence types to collect as a comma-separated string,
 * GSV and RMC by default.
 */
package com.amap.plugin.info;

/**
 * 卫星信息相关配置
 *
 */
public class NmeaColInfo extends CollectorInfo {
    /**
     * 采集NMEA卫星信息子类型
     */
    public String nmea = "GSV,RMC";


    @Override
    public String toString() {
        return "NmeaColInfo{" +
                "type=" + type +
                ", size=" + size +
                ", nmea='" + nmea + '\'' +
                '}';
    }
}
