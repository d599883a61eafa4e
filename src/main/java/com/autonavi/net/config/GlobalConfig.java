/*
 * Process-wide settings held in static fields, shared by and changeable from any caller.
 */
package com.autonavi.net.config;

/**
 * <pre>
 * 全局配置
 *
 * </pre>
 */
public class GlobalConfig {

  public static final Integer maxRetries = 10;

  public static int timeout;

  public static boolean enabled = false;

  public static byte[] buffer = null;

}
