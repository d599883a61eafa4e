/*
 * Tests GeocodeClient against a local GeocodeServer that serves the places in a text file. It
 * covers reverse geocoding near a known place, a repeated query answered from the cache, XML
 * parsing of several street addresses, and forward geocoding of a known and an unknown name. setUp
 * starts the server first, registers the support parts the client needs, then builds the client
 * around the server's base URL. tearDown stops the server after each test.
 */
package com.amap.location.geocode2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Address;

import com.amap.location.database.DbHelperProvider;
import com.amap.location.device.ContextHolder;
import com.amap.location.geocode.ReverseGeocodeHandler;
import com.amap.location.geocode2.GeocodeClient.GeocodeConfig;
import com.amap.location.security.NativeCoreWrapper;
import com.amap.location.storage.PrefStoreFactory;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import localserver.GeocodeServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeocodeClientTest {
    private GeocodeServer server;
    private GeocodeClient client;

    @Before
    public void setUp() throws Exception {
        // Started before the config is filled, so its base URL is known.
        server = GeocodeServer.start(Paths.get("src/test/resources/geocode-places.txt"));
        // The registry parts NlpInitializer.initSdk registers for the geocoder.
        Context context = RuntimeEnvironment.getApplication();
        // The context must be set and the registry initialised before any part is registered.
        ContextHolder.setContext(context);
        SupportRegistry.init(context);
        SupportRegistry.register(new NativeCoreWrapper(context));
        SupportRegistry.register(new PrefStoreFactory());
        SupportRegistry.register(new DbHelperProvider());
        // Filled as NlpRequestFactory.createLocationParams does, the base URL pointing at the server.
        GeocodeConfig config = new GeocodeConfig();
        config.appKey = "test-app-key";
        config.baseUrl = server.baseUrl();
        // For example, base URL plus "_" plus the device id.
        config.referer = config.baseUrl + "_" + DeviceInfo.getDeviceId();
        config.userAgent = "test";
        config.enabled = true;
        // These are static fields, so they hold for every client built in this process; they are
        // set before the client is constructed.
        GeocodeConfig.timeoutMillis = 10000;
        GeocodeConfig.maxRetries = 1;
        client = new GeocodeClient(config);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reverseGeocodeNearAPlaceGivesItsAddress() throws Exception {
        List<Address> result = client.reverseGeocode(Locale.US, 39.9090, 116.3970, 3, null);

        assertEquals(1, result.size());
        Address address = result.get(0);
        assertEquals("Tiananmen Square, Donghuamen", address.getFeatureName());
        assertEquals("Tiananmen Square, Donghuamen, Dongcheng District, Beijing", address.getAddressLine(0));
        assertEquals("Dongcheng District", address.getSubLocality());
        assertEquals("Beijing", address.getLocality());
        assertEquals("Beijing", address.getAdminArea());
        assertEquals("China", address.getCountryName());
        // The district code comes back in the address extras under "adcode".
        assertEquals("110101", address.getExtras().getString("adcode"));
    }

    @Test
    public void repeatedReverseGeocodeIsServedFromTheCache() throws Exception {
        client.reverseGeocode(Locale.US, 31.2400, 121.5000, 1, null);
        // With the server stopped, the second call can only succeed from the client's cache; a
        // network request would fail.
        server.stop();

        List<Address> result = client.reverseGeocode(Locale.US, 31.2400, 121.5000, 1, null);

        assertEquals("Oriental Pearl Tower, Lujiazui, Pudong New Area, Shanghai", result.get(0).getAddressLine(0));
    }

    @Test
    public void eachStreetAddressOfAnXmlAnswerHasOnlyItsOwnLines() {
        // The handler is built directly and fed two street-address elements, bypassing the client
        // and the server.
        List<Address> result = new ReverseGeocodeHandler(1, 2, 5, Locale.US, new ArrayList<Address>()).parseXml("<r>"
                + "<street-address><street-number>1</street-number><address-line>Main St</address-line><metro2>Springfield</metro2><country>USA</country></street-address>"
                + "<street-address><street-number>2</street-number><address-line>Elm St</address-line><metro2>Shelbyville</metro2><country>USA</country></street-address></r>");

        // The second line holds only its own number, street and metro2 ("2 Elm St, Shelbyville"):
        // nothing from the first entry and no country.
        assertEquals("2 Elm St, Shelbyville", result.get(1).getAddressLine(0));
    }

    @Test
    public void geocodeOfAKnownNameGivesItsPosition() throws Exception {
        // The box from latitude 30 to 32 and longitude 120 to 122 encloses the place's coordinates
        // asserted below.
        List<Address> result = client.geocode(Locale.US, "oriental pearl tower", 5, 30, 120, 32, 122);

        assertEquals(1, result.size());
        assertEquals(31.2397, result.get(0).getLatitude(), 1e-9);
        assertEquals(121.4998, result.get(0).getLongitude(), 1e-9);
        assertEquals("Oriental Pearl Tower", result.get(0).getFeatureName());
    }

    @Test
    public void geocodeOfAnUnknownNameGivesNothing() throws Exception {
        // An unknown name gives an empty list, not null or an exception.
        assertTrue(client.geocode(Locale.US, "Atlantis", 5, 0, 0, 0, 0).isEmpty());
    }
}
