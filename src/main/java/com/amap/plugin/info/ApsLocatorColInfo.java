/*
 * Configuration for APS location collection. It adds a protocol version, a source tag, a license
 * and an interval (20000 by default) to the base type and size.
 */
package com.amap.plugin.info;

/**
 * Aps定位采集相关配置
 *
 */
public class ApsLocatorColInfo extends CollectorInfo {
    /**
     * 协议版本
     */
    public String protocolVersion = "5.3";
    /**
     * apssource
     */
    public String apsSource = "LocGather";
    /**
     * license
     */
    public String license = "YOUR_APS_LICENSE";
    /**
     * interval time
     */
    public int intervalTime = 20000;

    @Override
    public String toString() {
        // Labels use shortened names such as protocalVer and apsSrc rather than the field names.
        return "ApsLocatorColInfo{" +
                "type=" + type +
                ", size=" + size +
                ", protocalVer='" + protocolVersion + '\'' +
                ", apsSrc='" + apsSource + '\'' +
                ", license='" + license + '\'' +
                ", intervalTime='" + intervalTime + '\'' +
                '}';
    }
}
