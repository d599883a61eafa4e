/*
 * Retry-mode integers; MODE_DEFAULT equals MODE_SAFE (1), which GeocodeClient uses as maxRetries.
 */
package com.amap.location.geocode.core;

public class GeoConstants {
	//重试机制相关
	public static int MODE_DEFAULT = 1;
	public static int MODE_SAFE = 1;
	public static int MODE_LOW_DEMAND = 2;
	public static int MODE_HIGH_DEMAND = 3;
}
