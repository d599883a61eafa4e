/*
 * Settings contract that adds reading the setting as an int.
 */
package com.amap.location.settings;

public interface IntSettings extends Settings2 {

    /**
     * 读取int类型配置
     */
    int getIntValue();
}
