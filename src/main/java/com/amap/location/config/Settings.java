/*
 * A contract for extra settings that can be given out as bytes or text, or merged into a JSON
 * object.
 */
package com.amap.location.config;

import org.json.JSONObject;

/**
 * Extra location settings ConfigManager may hold, read by filter/LocationUtils.
 */
public interface Settings {
    byte[] getBytes();

    void appendJson(JSONObject json);

    String getString();
}
