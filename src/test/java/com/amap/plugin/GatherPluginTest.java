/*
 * Drives the gather plugin end to end under Robolectric. Setup registers a preference store,
 * starts the location provider on a worker looper, and queues every binary payload the plugin
 * logs. Each test builds an ice_gather config and hands it to a new PluginController. It then
 * feeds simulated cell, Wi-Fi and GPS data and moves the fake clock so the plugin uploads. A
 * payload is Base64 text of gzip data holding a flatbuffer, which Fb reads by field id. Whether
 * the plugin is running is judged by finding its worker thread by name. tearDown completes the
 * controller and waits for that thread before quitting the provider's worker.
 */
package com.amap.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.util.Base64;

import com.amap.a.a.e.util.SystemServices;
import com.amap.android.location.NlpStart;
import com.amap.ice.gather.IceGatherConfig;
import com.amap.ice.gather.Md5Util;
import com.amap.ice.gather.UploadLimiter;
import com.amap.location.storage.PrefStoreFactory;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.listener.ConfigCallback;
import com.amap.location.support.logging.LogFacade;
import com.amap.location.support.logging.LogSink;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.GZipUtils;
import com.amap.provider.AmapLocationProviderTest;
import com.google.flatbuffers.Table;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The cloud "gather" config reaches the plugin the way nlp.GatherManager hands it on (a new
 * PluginController as ConfigCallback), over the component provider registered as NlpInitializer
 * registers it; payloads go to the LogFacade sink, set here the way the app start sets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GatherPluginTest {

    /**
     * The upload interval in milliseconds written into every config; advanceToPayload moves the
     * fake clock by exactly this much per step.
     */
    private static final int INTERVAL = 10000;

    private Application app;
    /**
     * The provider's looper thread. The probes below are registered on it, and tearDown quits it.
     */
    private CellRequest worker;
    /**
     * The live controller; start completes the previous one before replacing it.
     */
    private ConfigCallback controller;
    /**
     * Thread-safe and unbounded, because the sink may be called from the plugin's thread while the
     * test polls.
     */
    private final BlockingQueue<byte[]> payloads = new LinkedBlockingQueue<>();

    @Before
    public void registerProvider() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        SupportRegistry.register(new PrefStoreFactory());
        worker = AmapLocationProviderTest.startProvider(app);
        // Only logBinary is kept, so the queue holds nothing but payloads.
        LogFacade.setSink(new LogSink() {
            @Override
            public void logLevel(int level) {
            }

            @Override
            public void logBytes(int level, byte[] data) {
            }

            @Override
            public void logBinary(int level, byte[] data) {
                payloads.add(data);
            }

            @Override
            public void logMessage(int level, String message) {
            }

            @Override
            public void flush() {
            }
        });
    }

    @After
    public void stopPlugin() throws Exception {
        if (controller != null) {
            // Completing the last controller and joining the plugin thread keeps a plugin started
            // in one test from still running in the next.
            controller.onComplete();
        }
        awaitPluginEnd();
        worker.quit();
    }

    @Test
    public void gatherConfigStartsPluginAndPayloadHoldsFixCellsAndWifi() throws Exception {
        // One registered LTE cell with MCC 460, MNC 01, TAC 4321 and CI 123456; the last two are
        // checked in the payload below.
        shadowOf(SystemServices.getTelephonyManager()).setAllCellInfo(Collections.<CellInfo>singletonList(
                CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder
                        .newBuilder().setMcc("460").setMnc("01").setTac(4321).setCi(123456).build()).build()));
        start(config("{\"col\":[{\"type\":1,\"size\":5},{\"type\":2}]}"));
        // A first payload arrives soon after start without moving the clock. It is discarded; the
        // checks read a later one.
        assertNotNull(payloads.poll(5, TimeUnit.SECONDS));

        simulateScan("00:11:22:33:44:55", -61);
        simulateFix(39.9087, 116.3975);

        // nextPayload advances the clock up to 20 intervals, so the payload it returns can include
        // the scan and fix fed above.
        Fb root = Fb.root(nextPayload());
        // The first element of the vector at field 3; its fields 4 and 5 hold the fix's latitude
        // and longitude.
        Fb fix = root.element(3, 0);
        assertEquals(39.9087, fix.f64(4), 1e-9);
        assertEquals(116.3975, fix.f64(5), 1e-9);
        // Table 4, then its table 0, then element 0 of that table's vector at field 0: an LTE
        // entry whose field 1 is the cell table holding TAC at field 6 and CI at field 8.
        Fb lte = root.table(4).table(0).element(0, 0);
        assertEquals(2, lte.i8(0));
        Fb cell = lte.table(1);
        assertEquals(4321, cell.i32(6));
        assertEquals(123456, cell.i32(8));
        Fb wifi = root.table(4).table(1).element(1, 0);
        // The BSSID's six bytes packed into a long: 00:11:22:33:44:55 gives 0x001122334455.
        assertEquals(0x001122334455L, wifi.i64(0));
        assertEquals(-61, wifi.i32(3));
    }

    @Test
    public void dailyUploadCapStopsPlugin() throws Exception {
        // Setting "cd" to today's count lets one more upload through. The count becomes today + 1,
        // after which the plugin ends by itself.
        long today = UploadLimiter.getTodayUploadCount();
        JSONObject config = config("{\"cd\":" + today + ",\"col\":[{\"type\":1}]}");
        start(config);
        assertNotNull(payloads.poll(5, TimeUnit.SECONDS));
        awaitPluginEnd();
        assertNull(pluginThread());
        assertEquals(today + 1, UploadLimiter.getTodayUploadCount());

        // Over the cap, a new start stops before collecting.
        start(config);
        awaitPluginEnd();
        assertNull(pluginThread());
        assertTrue(payloads.isEmpty());
    }

    @Test
    public void fenceStrategyStartsCollectionInsideFenceAndStopsItOutside() throws Exception {
        // One fence given as Base64 of a comma list inside a JSON array. The fixes below put
        // 39.95,116.4 inside it and 39.0,116.4 outside.
        byte[] fences = ("[{\"fence\":\"" + Base64.encodeToString("39.9,40.0,116.3,116.5".getBytes(),
                Base64.NO_WRAP) + "\"}]").getBytes();
        // Storage paths must be set before getSdcardPath is asked where to write the fence file.
        SupportRegistry.setStoragePaths(app.getFilesDir().getPath(), app.getCacheDir().getPath());
        File dir = new File(FileUtils.getSdcardPath(), "pca");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "citylist"))) {
            out.write(fences);
        }
        // The md5 in the config is computed from the exact bytes written to citylist.
        start(config("{\"stgy\":{\"type\":4,\"cacheType\":4,\"md5\":\"" + Md5Util.md5Hex(fences)
                + "\"},\"col\":[{\"type\":1,\"size\":5}]}"));
        simulateFix(39.0, 116.4);
        // While the fix is outside the fence, nothing is uploaded for a second.
        assertNull(payloads.poll(1, TimeUnit.SECONDS));

        simulateFix(39.95, 116.4);
        assertNotNull(payloads.poll(5, TimeUnit.SECONDS));

        simulateFix(39.0, 116.4);
        // After the fix leaves the fence, no payload comes across three intervals.
        assertNull(advanceToPayload(3));
    }

    @Test
    public void fixAboveTheLowSpeedWithNoHighSpeedSetIsUploaded() throws Exception {
        // simulateFix always reports 3 m/s, which is above the lspeedL of 2; no high-speed key is
        // given.
        start(config("{\"lspeedL\":2,\"col\":[{\"type\":1,\"size\":5}]}"));
        try {
            assertNotNull(payloads.poll(5, TimeUnit.SECONDS));
            simulateFix(39.9087, 116.3975);
            assertNotNull(payloads.poll(5, TimeUnit.SECONDS));
        } finally {
            // lowSpeedThreshold is static; resetting it in finally gives later tests 0 whether or
            // not the assertions passed.
            IceGatherConfig.lowSpeedThreshold = 0;
        }
    }

    @Test
    public void sensorEntryWithNoSensorsKeepsTheCollectorsAfterIt() throws Exception {
        // An entry of type 8 with an empty sensor array must not cut the parse short: both entries
        // are returned.
        assertEquals(2, IceGatherConfig.parseCollectors(new JSONObject(
                "{\"col\":[{\"type\":8,\"sensor\":[]},{\"type\":1}]}")).size());
    }

    @Test
    public void batteryGateHoldsPluginBelowHalfCharge() throws Exception {
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // At 30% charge, the start leaves no plugin thread running.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 30);
        JSONObject config = config("{\"battery\":true,\"col\":[{\"type\":1}]}");
        start(config);
        assertNull(pluginThread());

        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // The same controller is handed the same config again after the charge rises to 80%, and
        // this time the plugin uploads.
        controller.onData(config);
        assertNotNull(payloads.poll(5, TimeUnit.SECONDS));
    }

    /**
     * Wraps the given fields into the full cloud shape. For example, {"col":[{"type":1}]} becomes
     * {"ver":"1","ice_gather":{"col":[{"type":1}],"name":"t","id":190000,"ver":"1","interval":10000,"stgy":{"type":0}}}.
     */
    private static JSONObject config(String iceGather) throws Exception {
        JSONObject ice = new JSONObject(iceGather)
                .put("name", "t").put("id", 190000).put("ver", "1").put("interval", INTERVAL);
        // A strategy of type 0 is added only when the test gave none.
        if (!ice.has("stgy")) {
            ice.put("stgy", new JSONObject().put("type", 0));
        }
        return new JSONObject().put("ver", "1").put("ice_gather", ice);
    }

    private void start(JSONObject config) {
        if (controller != null) {
            controller.onComplete();
        }
        // A new controller per start, the way GatherManager hands the config on.
        controller = new PluginController();
        controller.onData(config);
    }

    /**
     * Feeds a Wi-Fi scan and returns once the provider has handed it to every listener's looper.
     */
    private void simulateScan(String bssid, int level) throws Exception {
        // Capacity 1 with offer, so extra callbacks are dropped rather than blocking the worker
        // looper.
        final BlockingQueue<List<WifiInfo2>> seen = new ArrayBlockingQueue<>(1);
        ListCallback probe = new ListCallback() {
            @Override
            public void onList(List<WifiInfo2> items, boolean complete) {
                seen.offer(items);
            }
        };
        SupportRegistry.getComponentProvider().getListManager().readWithConfig(probe, worker);
        shadowOf(SystemServices.getWifiManager()).setScanResults(
                Collections.singletonList(NlpStart.scanResult(bssid, level, "ap")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The broadcast is delivered on the main looper; idling it runs the receivers.
        shadowOf(Looper.getMainLooper()).idle();
        // The probe's callback shows that the scan has reached the worker looper, so the plugin's
        // listener has had its turn too.
        assertNotNull(seen.poll(5, TimeUnit.SECONDS));
        SupportRegistry.getComponentProvider().getListManager().read(probe);
    }

    /**
     * Feeds a GPS fix and returns once the provider has handed it to every listener's looper.
     */
    private void simulateFix(double lat, double lng) throws Exception {
        final BlockingQueue<LocationResult> seen = new ArrayBlockingQueue<>(1);
        Record probe = new Record("probe") {
            @Override
            public void process(LocationResult result) {
                seen.offer(result);
            }

            @Override
            public void setName(String name) {
            }

            @Override
            public void update(String key, int value) {
            }

            @Override
            public void appendTag(String tag) {
            }
        };
        SupportRegistry.getComponentProvider().getDispatcher().offer(probe, worker);
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The speed of 3 m/s matters to the low-speed test, and the accuracy of 5 m sets a typical
        // fix quality.
        fix.setAccuracy(5f);
        fix.setSpeed(3f);
        fix.setTime(System.currentTimeMillis());
        // Taken from the fake clock, so the fix's age matches the time the plugin sees.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(SystemServices.getLocationManager()).simulateLocation(fix);
        assertNotNull(seen.poll(5, TimeUnit.SECONDS));
        SupportRegistry.getComponentProvider().getDispatcher().offer(probe);
    }

    /**
     * The plugin's worker thread, while it runs.
     */
    private static Thread pluginThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The plugin's worker thread is recognised only by the name "AbstractManager" and
            // being alive.
            if ("AbstractManager".equals(thread.getName()) && thread.isAlive()) {
                return thread;
            }
        }
        return null;
    }

    private static void awaitPluginEnd() throws InterruptedException {
        Thread thread = pluginThread();
        if (thread != null) {
            // The join waits at most 5 seconds and may return with the thread still alive; the
            // callers' assertNull checks catch that.
            thread.join(5000);
        }
    }

    /**
     * Moves the fake clock on an interval at a time (the timer is re-posted just after an upload)
     * until a payload comes; null if none came.
     */
    private byte[] advanceToPayload(int intervals) throws Exception {
        byte[] data = null;
        // Stops at the first payload. With intervals 3, that means at most three 10000 ms
        // advances, each followed by a 300 ms wait.
        for (int i = 0; i < intervals && data == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(INTERVAL));
            data = payloads.poll(300, TimeUnit.MILLISECONDS);
        }
        return data;
    }

    private byte[] nextPayload() throws Exception {
        byte[] data = advanceToPayload(20);
        assertNotNull(data);
        // The payload text is Base64 without line breaks; it is decoded, then gunzipped into the
        // flatbuffer bytes.
        return GZipUtils.decompress(Base64.decode(new String(data), Base64.NO_WRAP));
    }

    /**
     * A table of the payload, read by field id.
     */
    private static final class Fb extends Table {
        Fb(ByteBuffer bb, int pos) {
            __reset(pos, bb);
        }

        static Fb root(byte[] data) {
            ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // A flatbuffer begins with a little-endian offset to its root table, read here from
            // the first four bytes.
            return new Fb(bb, bb.getInt(0));
        }

        private int at(int id) {
            // The vtable slot for field id sits at 4 + 2 * id (id 3 gives 10). An absent field
            // reads as 0 and fails the assertion, which names the id.
            int o = __offset(4 + 2 * id);
            assertTrue("field " + id, o != 0);
            return bb_pos + o;
        }

        Fb table(int id) {
            // Follows the stored offset to the child table.
            return new Fb(bb, __indirect(at(id)));
        }

        Fb element(int id, int i) {
            // __vector takes the field's position relative to the table and returns where the
            // vector's data starts. Each element is a 4-byte offset, so element i is found at 4 *
            // i past that start.
            return new Fb(bb, __indirect(__vector(at(id) - bb_pos) + 4 * i));
        }

        double f64(int id) {
            return bb.getDouble(at(id));
        }

        long i64(int id) {
            return bb.getLong(at(id));
        }

        int i32(int id) {
            return bb.getInt(at(id));
        }

        byte i8(int id) {
            return bb.get(at(id));
        }
    }
}
