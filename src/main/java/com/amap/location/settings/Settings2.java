package com.amap.location.settings;

/**
 * This interface is package-private, so code outside this package reaches it through LongSettings
 * or IntSettings. The networkType arguments take the same int codes that getNetworkType returns.
 */
interface Settings2 {

    /**
     * 获取某种网络的间隔
     * @param networkType 网络类型
     */
    long getIntervalFor(int networkType);

    long getWaitTime();

    /**
     * 获取最小间隔
     */
    long getMinInterval();

    /**
     * 获取最大间隔
     */
    long getMaxInterval();

    /**
     * 开始的毫秒数
     */
    long getStartTime();

    /**
     * 获取超时时间
     */
    long getTimeout();

    /**
     * 某种网络的限制
     * @param networkType 网络类型
     */
    long getLimitFor(int networkType);

    /**
     * 某种网络是否启用
     * @param networkType 网络类型
     */
    boolean isEnabledFor(int networkType);

    /**
     * 是否仅Wifi网络
     */
    boolean isWifiOnly();

    /**
     * 失败重试间隔
     */
    long getRetryDelay();

    /**
     * 是否充电中
     */
    boolean isCharging();

    /**
     * 获取网络类型
     */
    int getNetworkType();

    /**
     * 重置配置
     */
    void reset();
}
