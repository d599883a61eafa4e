/*
 * Checks that the cloud configuration fetched at app start is stored and applied. The class setup
 * serves CONFIG from a local ServiceServer and points the hosts at it before the app exists. The
 * test then waits for start and for the stored config before reading the switches.
 */
package com.amap.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.android.location.common.NlpSettings;
import com.amap.location.collection.LocationCollector;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import localserver.ServiceServer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud configuration job as the app starts it: NlpApplication fetches the configuration
 * once, and CloudConfigManager applies it to the app's switches.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    /**
     * upt under nlp should reach NlpSettings.uptInterval, and enable and interval under c should
     * reach the collector config.
     */
    private static final String CONFIG = "{\"nlp\":{\"upt\":30000},\"c\":{\"enable\":true,\"interval\":15}}";

    private static ServiceServer server;

    /**
     * Before Robolectric creates NlpApplication.
     */
    @BeforeClass
    public static void serveConfig() throws Exception {
        Path cloud = Files.createTempFile("cloud", ".json");
        Files.write(cloud, CONFIG.getBytes(StandardCharsets.UTF_8));
        server = ServiceServer.start(cloud);
        NlpStart.pointHosts(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void configurationFetchedAtStartIsStoredAndApplied() throws Exception {
        NlpStart.awaitStart(null);

        // The expected text is CONFIG re-serialized by JSONObject, so the stored string must match
        // its key order and spacing, not the literal's.
        assertEquals(new JSONObject(CONFIG).toString(), NlpStart.awaitCloudConfig());
        assertEquals(30000, NlpSettings.uptInterval);
        assertTrue(LocationCollector.getConfig().isActive());
        assertEquals(15, LocationCollector.getConfig().getSettings().getInterval());
    }
}
