package com.amap.fence.callback;

/**
 * 策略状态变化时回调
 */
public interface FenceListener {

    /**
     * 触发回调
     */
    void onTrigger();

}
