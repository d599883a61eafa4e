/*
 * Immutable holder of one configuration's JSON text, built by CloudManager and handed to each
 * listener.
 */
package com.amap.location.cloud;

/**
 * One cloud configuration as the server sent it.
 */
public class CloudResult {
    private final String json;

    public CloudResult(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
