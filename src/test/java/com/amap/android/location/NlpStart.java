/*
 * Runs the app as a command-line scenario and also supplies the helpers the other tests share.
 * start reads scenario lines into Wi-Fi scans, cells, a request and an optional GNSS fix, and
 * starts a LocationServer. It then calls awaitStart, feed, bind, listen and request in that order
 * and prints each location that next returns. awaitStart comes first because it waits for the
 * app's dispatcher and worker, and feed precedes request so the first fix sees the radio state.
 * The static services server exists only when -Dcloud is set and is shared by startServices,
 * runServices and received.
 */
package com.amap.android.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.WorkSource;
import android.telephony.CellInfo;

import com.amap.a.a.e.util.SystemServices;
import com.amap.android.location.engine.NlpManager;
import com.amap.android.location.network.NetworkProvider;
import com.amap.ice.gather.IceGatherConfig;
import com.amap.location.cloud.CloudManager;
import com.amap.location.cloud.net.HttpsSwitch;
import com.amap.location.collection.CollectorConfig;
import com.amap.location.collection.LocationCollector;
import com.amap.location.result.config.ApsConfig;
import com.amap.location.support.SupportRegistry;
import com.amap.location.tunnel.Tunnel;
import com.android.location.provider.LocationProviderBase;
import com.android.location.provider.LocationRequestUnbundled;
import com.android.location.provider.ProviderRequestUnbundled;
import com.autonavi.common.tool.upload.OpenUploadUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocationServer;
import localserver.ServiceServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start command (README, "Start"): the program started the way Android starts it. Robolectric
 * creates NlpApplication from the manifest; this does the system's part: it feeds the radio state
 * of a scenario file through the shadows, binds the network location service through its intent
 * action, sends the scenario's request and prints every location the provider reports, or the
 * failure. The location server runs on this machine with a places file. With a cloud configuration
 * (-Dcloud) the service stand-in serves it and takes the background jobs' uploads, and the app's
 * clock runs on, with the scenario's GNSS fix, until they have gone out.
 *
 * mvn -B test -Dtest=NlpStart -Dscenario=examples/scenario.txt -Dplaces=examples/places.txt [-Dcloud=examples/cloud.json]
 */
@RunWith(RobolectricTestRunner.class)
public class NlpStart {
    /**
     * Intent action the manifest declares for the network location service; bind resolves the
     * service class from it.
     */
    static final String ACTION = "com.android.location.service.v3.NetworkLocationProvider";

    /**
     * Set only when -Dcloud is given; it stays null otherwise, which is what start and
     * stopServices check.
     */
    private static ServiceServer services;

    /**
     * Runs in the sandbox before Robolectric creates NlpApplication, so the app's one cloud fetch
     * already goes to the stand-in.
     */
    @BeforeClass
    public static void startServices() throws Exception {
        if (System.getProperty("cloud") != null) {
            services = ServiceServer.start(Paths.get(System.getProperty("cloud")));
            pointHosts(services.baseUrl());
        }
    }

    @AfterClass
    public static void stopServices() {
        if (services != null) {
            services.stop();
        }
    }

    /**
     * Points the cloud configuration, up-tunnel, collection and crash-log hosts at a local server,
     * plain http.
     */
    public static void pointHosts(String baseUrl) {
        String host = baseUrl.substring("http://".length());
        CloudManager.host = host;
        // Each https switch is turned off, so requests go out as plain http to the local server.
        HttpsSwitch.cloudHttps = false;
        Tunnel.host = host;
        Tunnel.https = false;
        LocationCollector.host = host;
        CollectorConfig.collectionHttps = false;
        OpenUploadUtil.baseUrl = baseUrl;
    }

    @Test
    public void start() throws Exception {
        List<ScanResult> wifis = new ArrayList<>();
        List<CellInfo> cells = new ArrayList<>();
        // Defaults when the scenario has no request line: one fix at 60000 ms.
        long interval = 60000;
        int count = 1;
        Location gnss = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("scenario", "examples/scenario.txt")))) {
            // Drops everything from '#' onward, then splits on whitespace; for example, "wifi
            // 00:11:22:33:44:01 -60 office # desk" gives wifi, the BSSID, -60 and office. A blank
            // or comment-only line yields one empty token and matches no keyword.
            String[] t = line.replaceAll("#.*", "").trim().split("\\s+");
            if (t[0].equals("wifi")) {
                wifis.add(scanResult(t[1], Integer.parseInt(t[2]), t.length > 3 ? t[3] : ""));
            } else if (t[0].equals("cell")) {
                cells.add(cellInfo(t));
            } else if (t[0].equals("request")) {
                interval = Long.parseLong(t[1]);
                // An optional second token gives how many fixes to read; a later request line
                // overrides an earlier one.
                count = t.length > 2 ? Integer.parseInt(t[2]) : 1;
            } else if (t[0].equals("gnss")) {
                gnss = gnssFix(t);
            }
        }
        // Started before awaitStart, because awaitStart takes its base URL.
        LocationServer server = LocationServer.start(Paths.get(System.getProperty("places", "examples/places.txt")));
        try {
            awaitStart(server);
            feed(wifis, cells);
            LocationProviderBase.ProviderBinder binder = (LocationProviderBase.ProviderBinder) bind(ACTION);
            BlockingQueue<Location> locations = listen(binder);
            System.out.println("request: interval " + interval + " ms, " + wifis.size() + " access points, "
                    + cells.size() + " cells, server " + server.baseUrl());
            request(binder, interval);
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    // Between fixes the clock moves by the request interval, but never by less
                    // than the app's minimum interval. With an interval of 60000 ms and a minimum
                    // of 30 s it moves 60000 ms; with 10000 ms it moves 30000 ms.
                    ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(interval, NlpConfig.getMinIntervalSeconds() * 1000)));
                }
                Location location = next(locations);
                // null is the failure next reports when the provider cleared its last location.
                if (location == null) {
                    System.out.println("failure: the provider reported no location (no access point or cell the server knows)");
                } else {
                    System.out.println(describe(location));
                }
            }
            // Only with -Dcloud, since runServices reads the services server's received lines.
            if (services != null) {
                runServices(gnss);
            }
        } finally {
            // Stopped in finally, so an exception during the run does not leave the server
            // running.
            server.stop();
        }
    }

    /**
     * Waits until the app's worker has run its start, then grants the location permissions and
     * points the app at the location server (plain http).
     */
    public static void awaitStart(LocationServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        // Polls up to 200 times at 25 ms, about 5 s, idling the main looper each time so posted
        // start work runs. After that it goes on even if the dispatcher is still null.
        for (int i = 0; i < 200 && NlpManager.getInstance().getDispatcher() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        final CountDownLatch started = new CountDownLatch(1);
        // A task posted to the worker's looper runs only after everything queued before it, so
        // once the latch drops the worker has finished the start it had queued. The result of the
        // 5 s wait is not checked.
        new Handler(SupportRegistry.getCellRequest().getLooper()).post(started::countDown);
        started.await(5, TimeUnit.SECONDS);
        if (server != null) {
            // The APS URL holds host, port and path without a scheme, like the hosts set in
            // pointHosts.
            ApsConfig.APS_URL = server.baseUrl().substring("http://".length()) + "/APS/r?&q=0&ver=";
            NlpManager.getInstance().getDispatcher().setUploadEnabled(false);
        }
    }

    /**
     * Prints the app's switches once the fetched configuration is applied, then moves the clock on
     * 30 s at a time, with the GNSS fix each step, until the stand-in has taken a collection upload
     * and a gather payload (or an hour has passed).
     */
    static void runServices(Location gnss) throws Exception {
        // null when nothing was stored within the wait; it is printed as "not applied".
        String stored = awaitCloudConfig();
        System.out.println("cloud configuration " + (stored == null ? "not applied" : "applied (" + stored.length()
                + " chars stored): cloudhttps=" + HttpsSwitch.cloudHttps + " uptunnelhttps=" + Tunnel.https
                + " collectionhttps=" + CollectorConfig.collectionHttps + ", collection "
                + (LocationCollector.getConfig().isActive() ? "on" : "off") + ", gather "
                + (IceGatherConfig.version.isEmpty() ? "off" : IceGatherConfig.getGatherKey() + " ver "
                + IceGatherConfig.version)));
        // At most 120 steps of 30 s, one hour of app clock. The loop ends early once the services
        // server has logged both a collection upload line and a gzip line.
        for (int i = 0; i < 120 && !(received("collection upload") && received("gzip")); i++) {
            if (gnss != null) {
                // Stamped with the current wall and elapsed time at each step so the fix reads as
                // fresh. A copy is simulated, so the template itself is never handed to the
                // location manager.
                gnss.setTime(System.currentTimeMillis());
                gnss.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(SystemServices.getLocationManager()).simulateLocation(new Location(gnss));
            }
            // Advancing the clock makes timers fall due and idling the main looper runs them. The
            // short sleep gives background threads time to reach the server.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * The cloud configuration the app stored, once its listeners on the worker have run; null if
     * none came within 5 s.
     */
    static String awaitCloudConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String stored = null;
        // Polls the sp_cloud preferences up to 200 times at 25 ms, about 5 s, for the stored
        // config.
        for (int i = 0; i < 200 && stored == null; i++) {
            Thread.sleep(25);
            stored = app.getSharedPreferences("sp_cloud", 0).getString("config", null);
        }
        final CountDownLatch applied = new CountDownLatch(1);
        // One more round trip through the worker's looper lets listeners queued there before it
        // apply the config. stored is returned whether or not the latch dropped.
        new Handler(SupportRegistry.getCellRequest().getLooper()).post(applied::countDown);
        applied.await(5, TimeUnit.SECONDS);
        return stored;
    }

    private static boolean received(String text) {
        // services is non-null here, because runServices, this private method's only caller, runs
        // only with -Dcloud.
        for (String line : services.received()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * gnss lat lon accuracy satellites: a fix of the platform's GPS provider, which sets the
     * "satellites" extra.
     */
    static Location gnssFix(String[] t) {
        // Tokens t[1] to t[4] are latitude, longitude, accuracy and satellite count. A short line
        // throws ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
        Location fix = new Location("gps");
        fix.setLatitude(Double.parseDouble(t[1]));
        fix.setLongitude(Double.parseDouble(t[2]));
        fix.setAccuracy(Float.parseFloat(t[3]));
        Bundle extras = new Bundle();
        extras.putInt("satellites", Integer.parseInt(t[4]));
        fix.setExtras(extras);
        return fix;
    }

    /**
     * Through the system services the app's providers hold (the first application's, for the
     * whole sandbox).
     */
    static void feed(List<ScanResult> wifis, List<CellInfo> cells) {
        // The lists replace whatever the shadows held, so each call sets the full radio state.
        shadowOf(SystemServices.getWifiManager()).setScanResults(wifis);
        shadowOf(SystemServices.getTelephonyManager()).setAllCellInfo(cells);
    }

    /**
     * Binds the service the manifest declares for the action, as the system does.
     */
    static IBinder bind(String action) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // Resolved from the manifest as the system would do it; if nothing declares the action,
        // info is null and the next line throws.
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        // create() runs the service's onCreate before onBind gets the same intent the system would
        // pass.
        Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent)
                .create().get();
        return service.onBind(intent);
    }

    static BlockingQueue<Location> listen(LocationProviderBase.ProviderBinder binder) {
        final BlockingQueue<Location> locations = new LinkedBlockingQueue<>();
        binder.setLocationListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called on whatever thread the provider reports from; the blocking queue lets the
                // test thread poll the locations from its own thread.
                locations.add(location);
            }
        });
        return locations;
    }

    static void request(LocationProviderBase.ProviderBinder binder, long interval) {
        // One request at the given interval at both levels. Idling afterwards lets the provider
        // handle the work posted to the main looper before the caller polls.
        binder.setRequest(new ProviderRequestUnbundled(true, interval,
                Collections.singletonList(new LocationRequestUnbundled(interval, 0f))), new WorkSource());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next location the provider reports, or null when its next fix failed (the provider's
     * lastLocation is cleared).
     */
    static Location next(BlockingQueue<Location> locations) throws Exception {
        Location pending = new Location("pending");
        // A non-null marker is set first, so a null left by an earlier failed fix cannot be read
        // as this fix failing.
        NetworkProvider.lastLocation = pending;
        // Up to 400 rounds of idling plus a 25 ms poll, at least 10 s, before giving up with an
        // AssertionError.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Location location = locations.poll(25, TimeUnit.MILLISECONDS);
            if (location != null) {
                return location;
            }
            if (NetworkProvider.lastLocation == null) {
                return null;
            }
        }
        throw new AssertionError("the provider answered neither a location nor a failure");
    }

    public static ScanResult scanResult(String bssid, int rssi, String ssid) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.level = rssi;
        result.frequency = 2412;
        // ScanResult.timestamp counts microseconds since boot, so the millisecond clock times 1000
        // makes the scan current.
        result.timestamp = SystemClock.elapsedRealtime() * 1000;
        return result;
    }

    /**
     * cell gsm|wcdma|lte|nr mcc mnc lac|tac cid|ci|nci [serving]
     */
    static CellInfo cellInfo(String[] t) {
        // A seventh token "serving" marks the cell as registered; any other token, or none, leaves
        // it a neighbour.
        boolean serving = t.length > 6 && t[6].equals("serving");
        switch (t[1]) {
            case "gsm":
                return CellInfoGsmBuilder.newBuilder().setRegistered(serving).setCellIdentity(CellIdentityGsmBuilder
                        .newBuilder().setMcc(t[2]).setMnc(t[3]).setLac(Integer.parseInt(t[4]))
                        .setCid(Integer.parseInt(t[5])).build()).build();
            case "wcdma":
                return CellInfoWcdmaBuilder.newBuilder().setRegistered(serving).setCellIdentity(CellIdentityWcdmaBuilder
                        .newBuilder().setMcc(t[2]).setMnc(t[3]).setLac(Integer.parseInt(t[4]))
                        .setCid(Integer.parseInt(t[5])).build()).build();
            case "lte":
                return CellInfoLteBuilder.newBuilder().setRegistered(serving).setCellIdentity(CellIdentityLteBuilder
                        .newBuilder().setMcc(t[2]).setMnc(t[3]).setTac(Integer.parseInt(t[4]))
                        .setCi(Integer.parseInt(t[5])).build()).build();
            // Any type other than gsm, wcdma or lte is built as nr, whose cell id is parsed as
            // long because it can exceed int range.
            default:
                return CellInfoNrBuilder.newBuilder().setRegistered(serving).setCellIdentity(CellIdentityNrBuilder
                        .newBuilder().setMcc(t[2]).setMnc(t[3]).setTac(Integer.parseInt(t[4]))
                        .setNci(Long.parseLong(t[5])).build()).build();
        }
    }

    static String describe(Location location) {
        StringBuilder extras = new StringBuilder();
        Bundle bundle = location.getExtras();
        if (bundle != null) {
            // Keys are sorted through a TreeSet so the printed extras come out in a stable order.
            for (String key : new java.util.TreeSet<>(bundle.keySet())) {
                extras.append(extras.length() == 0 ? "" : ", ").append(key).append('=').append(bundle.get(key));
            }
        }
        // Locale.ROOT keeps the decimal point a dot whatever the default locale; accuracy is
        // rounded to whole units.
        return String.format(java.util.Locale.ROOT, "location: lat=%.6f lon=%.6f accuracy=%.0f m provider=%s extras={%s}",
                location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getProvider(), extras);
    }
}
