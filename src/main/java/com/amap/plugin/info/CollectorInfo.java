/*
 * Base collector configuration: a data type code and a cache size that defaults to 1.
 */
package com.amap.plugin.info;

/**
 * 采集器相关配置
 *
 */
public class CollectorInfo {
    /**
     * 采集数据类型
     */
    public int type;
    /**
     * 缓存大小
     */
    public int size = 1;

    @Override
    public String toString() {
        return "CollectorInfo{" +
                "type=" + type +
                ", size=" + size +
                '}';
    }
}
