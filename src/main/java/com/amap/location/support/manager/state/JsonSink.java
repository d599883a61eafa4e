/*
 * Accepts a timestamped JSONObject and reports a timestamp of its own.
 */
package com.amap.location.support.manager.state;

import org.json.JSONObject;

public interface JsonSink {
    void writeJson(long timestamp, JSONObject object);
    long getTimestamp();
}
