/*
 * Shares one static long, lastTime, across the process; it starts at zero.
 */
package com.amap.location.core2;

public class TimeHolder {

    public static long lastTime;
}
