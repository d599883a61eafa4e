/*
 * Runs the network location provider end to end against a LocationServer. Each test writes a
 * two-line places file, starts the server and points the app at it, and feeds Wi-Fi scans through
 * the shadows. It then binds the service by its action, sets a 60 s request and reads the next
 * reported location. A known pair of access points must give a location, and an unknown pair a
 * failure.
 */
package com.amap.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.telephony.CellInfo;

import com.android.location.provider.LocationProviderBase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;

import localserver.LocationServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network location job as Android runs it: NlpApplication started from the manifest, the
 * service bound through its action, a request set on the provider's binder, the location server
 * answering from its places.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLocationServiceTest {
    private LocationServer server;

    @Before
    public void startServer() throws Exception {
        Path places = Files.createTempFile("places", ".txt");
        // Each line gives an access point's BSSID, latitude, longitude and accuracy.
        Files.write(places, Arrays.asList("ap 00:11:22:33:44:01 39.9087 116.3975 30",
                "ap 00:11:22:33:44:02 39.9097 116.3995 40"));
        server = LocationServer.start(places);
        // Must follow the server start, because it takes the server's base URL for the app's
        // location requests.
        NlpStart.awaitStart(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void twoKnownAccessPointsGiveALocationBetweenThem() throws Exception {
        NlpStart.feed(Arrays.asList(NlpStart.scanResult("00:11:22:33:44:01", -60, "office"),
                NlpStart.scanResult("00:11:22:33:44:02", -60, "office")), Collections.<CellInfo>emptyList());
        LocationProviderBase.ProviderBinder binder = (LocationProviderBase.ProviderBinder) NlpStart.bind(NlpStart.ACTION);
        BlockingQueue<Location> locations = NlpStart.listen(binder);

        NlpStart.request(binder, 60000);
        Location location = NlpStart.next(locations);

        assertEquals("network", location.getProvider());
        // With equal signal strengths the expected values are the plain average of the two
        // entries: (39.9087 + 39.9097) / 2 = 39.9092, (116.3975 + 116.3995) / 2 = 116.3985 and (30
        // + 40) / 2 = 35.
        assertEquals(39.9092, location.getLatitude(), 1e-6);
        assertEquals(116.3985, location.getLongitude(), 1e-6);
        assertEquals(35, location.getAccuracy(), 0.5);
        assertEquals("1", location.getExtras().getString("retype"));
        assertTrue(location.getElapsedRealtimeNanos() > 0);
    }

    @Test
    public void unknownAccessPointsGiveNoLocation() throws Exception {
        NlpStart.feed(Arrays.asList(NlpStart.scanResult("66:77:88:99:aa:01", -60, "cafe"),
                NlpStart.scanResult("66:77:88:99:aa:02", -70, "cafe")), Collections.<CellInfo>emptyList());
        LocationProviderBase.ProviderBinder binder = (LocationProviderBase.ProviderBinder) NlpStart.bind(NlpStart.ACTION);
        BlockingQueue<Location> locations = NlpStart.listen(binder);

        NlpStart.request(binder, 60000);

        // null means the provider cleared its last location, that is, the fix failed; the empty
        // queue shows that no location arrived with it.
        assertNull(NlpStart.next(locations));
        assertTrue(locations.isEmpty());
    }
}
