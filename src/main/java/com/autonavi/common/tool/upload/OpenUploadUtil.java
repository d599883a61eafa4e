/*
 * Sends one file as a raw octet-stream POST, synchronously on the calling thread, and reports to a
 * callback before the connection is closed.
 */
package com.autonavi.common.tool.upload;

import com.autonavi.common.tool.http.HttpCallback;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Posts a crash-log file to the upload host, with its parameters in the query; the callback gets
 * the answered connection or the failure.
 */
public class OpenUploadUtil {
    /**
     * Base URL of the crash-log upload service.
     */
    public static String baseUrl = "https://crash.location-service.example";

    /**
     * Channel and key are URL-encoded; type and version go into the query as given. The whole file
     * is read into memory before it is written. Any Throwable, including one thrown by
     * callback.onFinish, goes to onError, so a callback can see onFinish and then onError for the
     * same upload.
     */
    public static void upload(int product, String channel, String key, String type, String version,
            File file, HttpCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + "/upload?product=" + product
                    + "&channel=" + URLEncoder.encode(channel, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8")
                    + "&type=" + type + "&version=" + version).openConnection();
            // Ten seconds each for connecting and for reading the answer.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(Files.readAllBytes(file.toPath()));
            }
            // The finally block disconnects right after this, so onFinish must read the response
            // before it returns.
            callback.onFinish(connection);
        } catch (Throwable t) {
            callback.onError(t);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
