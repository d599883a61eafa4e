/*
 * Holds a single public static long that any code may read or write directly.
 */
package com.amap.provider;

public class TimeHolder {

    public static long lastUpdateTime;

}
