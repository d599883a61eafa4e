package com.amap.location.config;

/**
 * Tuning values for location; ConfigManager stores one instance, and its getters fall back to
 * fixed defaults while none is set.
 */
public interface LocationConfig {

    public boolean isEnabled(); // 是否启用

    public long getTimeoutMillis(); // 超时时间

    public boolean isCacheEnabled(); // 是否启用缓存

    public int getMaxRetries(); // 最大重试次数

    public int getBatchSize(); // 批量大小

    public int getMaxEntries(); // 历史记录最大条数

    public int getMinSamples(); // 最小样本数

    public int getThreshold(); // 过滤阈值

    public boolean isFallbackEnabled(); // 是否启用兜底

    public int getRetryCount(); // 重试次数

    public float getConfidence(); // 置信度

    public int getMaxCells(); // 最大Cell数量

    public float getMaxDistance(); // 最大距离

    public int getIntervalSeconds(); // 定位间隔

    public int getMaxAge(); // 最大缓存时间

    public boolean isDebugEnabled(); // 是否调试模式

}
