/*
 * Settings contract that adds reading the setting as a long.
 */
package com.amap.location.settings;

public interface LongSettings extends Settings2 {

    /**
     * 读取long类型配置
     */
    long getLongValue();
}
