package com.amap.gather.collect;

/**
 * 采集停止回调
 */
public interface GatherCallback {
    /**
     * 采集停止的回调
     * 满足上传的条件停止上传
     */
    void onGatherStop();
}
