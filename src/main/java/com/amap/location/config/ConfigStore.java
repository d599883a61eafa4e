/*
 * Copies two app identity values from a JSON config into the static ApsConfig fields that later
 * location requests read. One shared instance serves all callers.
 */
package com.amap.location.config;

import com.amap.location.result.config.ApsConfig;

import org.json.JSONObject;

/**
 * Takes the app's identity for the location requests: "channel" and "div" (the app version)
 * become the request's channel and app version.
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public void applyConfig(JSONObject config) {
        // A missing key keeps the current value, so a partial config changes only the keys it
        // names.
        ApsConfig.channel = config.optString("channel", ApsConfig.channel);
        ApsConfig.APP_VER = config.optString("div", ApsConfig.APP_VER);
    }
}
