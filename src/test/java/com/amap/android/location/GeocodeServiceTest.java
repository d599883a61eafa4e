/*
 * Drives a reverse geocode through the service bound for the geocode action. The app is started,
 * and its geocoder base URL is pointed at a local GeocodeServer loaded from a places file. The
 * callback's answer, a list of addresses or an error string, is passed to the test thread through
 * a queue.
 */
package com.amap.android.location;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.provider.IGeocodeCallback;
import android.location.provider.IGeocodeProvider;
import android.location.provider.ReverseGeocodeRequest;

import com.amap.location.geocode.core.GeoSettings;

import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.GeocodeServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The geocoder Android binds, answering through NlpManager from the local geocode server.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocodeServiceTest {

    @Test
    public void reverseGeocodeThroughTheBoundServiceGivesTheNearestPlace() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        GeocodeServer server = GeocodeServer.start(Paths.get("src/test/resources/geocode-places.txt"));
        try {
            NlpStart.awaitStart(null);
            GeoSettings.baseUrl = server.baseUrl();
            IGeocodeProvider provider = IGeocodeProvider.Stub.asInterface(
                    NlpStart.bind("com.android.location.service.GeocodeProvider"));
            final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

            // The builder arguments are latitude, longitude, maximum results (1), locale, calling
            // uid and calling package.
            provider.reverseGeocode(new ReverseGeocodeRequest.Builder(39.9090, 116.3970, 1, Locale.US, 0, "test")
                    .build(), new IGeocodeCallback.Stub() {
                        @Override
                        public void onError(String error) {
                            answers.add(error);
                        }

                        @Override
                        public void onResults(List<Address> addresses) {
                            answers.add(addresses);
                        }
                    });

            // Waits up to 10 s; a timeout leaves null, which fails at get(0), and an error string
            // fails the cast to List.
            List<?> addresses = (List<?>) answers.poll(10, TimeUnit.SECONDS);
            assertEquals("Tiananmen Square, Donghuamen, Dongcheng District, Beijing",
                    ((Address) addresses.get(0)).getAddressLine(0));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
