/*
 * A single mutable static flag that CloudManager reads each time it builds the fetch URL.
 */
package com.amap.location.cloud.net;

/**
 * Whether the cloud configuration is fetched over https; cloud key "cloudhttps".
 */
public class HttpsSwitch {
    public static boolean cloudHttps = true;
}
